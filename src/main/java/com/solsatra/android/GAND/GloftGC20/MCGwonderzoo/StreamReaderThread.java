/*
 * Background reader that turns an input stream into byte-array messages appended to a shared
 * Vector under its lock, pausing 300 ms after each. In framed mode, reads accumulate in buffer and
 * a message is cut once a two-byte length and that many bytes are present; otherwise each read
 * becomes a message as it is. The thread stops at end of stream, on a read error, or when running
 * is cleared from outside.
 */
package com.solsatra.android.GAND.GloftGC20.MCGwonderzoo;

import java.io.InputStream;
import java.util.Vector;

final class StreamReaderThread extends Thread
{
	private InputStream				input;
	private byte[]					chunk;
	private boolean					framed;
	private int						readCount;
	private final TransferState		state;
	boolean							running;
	private Vector					messages;
	private TransferState			errState;
	private byte[]					buffer;
	private int						readPos;

	public StreamReaderThread(TransferState state, InputStream is, Vector v, boolean framed, TransferState errorState)
	{
		this.state = state;
		input = is;
		messages = v;
		chunk = new byte[2048];
		this.framed = framed;
		errState = errorState;
	}

	/**
	 * readCount starts at -2 so a failed read leaves it negative and stops the thread; in framed
	 * mode the unread tail and the new bytes form a fresh buffer, e.g. 5 bytes with readPos 3 plus
	 * 4 read gives 6.
	 */
	private void readChunk()
	{
		readCount = -2;
		try
		{
			if (framed)
				readCount = input.read(chunk, 0, chunk.length);
			else
				readCount = input.read(chunk, 0, chunk.length);
		}
		catch (Exception e)
		{
			// The failure is copied into the shared states only while state.running is true. The
			// thread stops either way.
			if (state.running)
			{
				state.failed = true;
				errState.error = e;
				running = false;
			}
		}
		if (readCount < 0)
		{
			running = false;
			return;
		}
		if (readCount != 0)
		{
			if (framed)
			{
				byte newBuf[] = new byte[readCount + buffer.length - readPos];
				System.arraycopy(buffer, readPos, newBuf, 0, buffer.length - readPos);
				System.arraycopy(chunk, 0, newBuf, buffer.length - readPos, readCount);
				readPos = 0;
				buffer = newBuf;
			}
			Thread.yield();
		}
		
	}

	@Override
	public final void run()
	{
		buffer = new byte[0];
		readPos = 0;
		while (running)
		{
			byte frame[];
			if (framed)
			{
				// wait for the two-byte big-endian length prefix
				do
				{
					if (!running)
						break;
					if (buffer.length - readPos >= 2)
						break;
					readChunk();
				} while (true);
				// Big-endian, so bytes 0x01 0x02 give 258; as a short, a value from 0x8000 up
				// turns negative, and -1 also marks a stop.
				short length = running ? 
					(short) (((short) (buffer[readPos++] & 0xff) << 8 | buffer[readPos++] & 0xff)) :
					(short) -1;
				if (length == -1)
				{
					running = false;
					continue;
				}
				// A zero or other negative length yields no message and reads the next prefix.
				if (length <= 0)
					continue;
				do
				{
					if (!running)
						break;
					if (buffer.length - readPos >= length)
						break;
					readChunk();
				} while (true);
				if (!running)
					continue;
				frame = new byte[length];
				System.arraycopy(buffer, readPos, frame, 0, length);
				readPos += length;
			}
			else
			{
				readChunk();
				// A read of zero bytes produces no message.
				if (readCount <= 0)
					continue;
				frame = new byte[readCount];
				System.arraycopy(chunk, 0, frame, 0, readCount);
			}
			synchronized (messages)
			{
				messages.addElement(frame);
			}

			try
			{
				sleep(300L);
			}
			catch (InterruptedException ignored)
			{
			}
		}

	}

	/**
	 * running must be true before the thread starts, or run would exit at once.
	 */
	@Override
	public final void start()
	{
		running = true;
		super.start();
	}
}
