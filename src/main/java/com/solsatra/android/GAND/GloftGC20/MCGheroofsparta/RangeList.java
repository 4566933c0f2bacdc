/*
 * Keeps a doubly linked list of node indices, ordered by each node's end (start + length), over
 * parallel short arrays. nextLink and prevLink hold neighbour indices, with -1 meaning none, and
 * headNode is the first node or -1. insert and remove only touch these links and headNode; the
 * other fields are not read here.
 */
package com.solsatra.android.GAND.GloftGC20.MCGheroofsparta;

final class RangeList {
   static int[] neighborOffsets = new int[]{0, -1, 0, 1, -1, 0, 1, 0, -1, -1, 1, -1, -1, 1, 1, 1};
   int nodeLimit;
   short[] extents;
   short[] starts;
   int nodeCount;
   int cursorY;
   int tempValue;
   short[] lengths;
   short[] nextLink;
   int tempTotal;
   short[] bitProbs;
   short[] prevLink;
   int headNode;
   int columnCount;
   int cursorX;
   byte[] outBuffer;
   int rowCount;

   public RangeList() {
   }

   // Inserts a node into the doubly linked list, kept sorted by end position (start + length).
   void insert(int key) {
      // A node being inserted must have both links at -1. The empty-list and tail-append paths
      // rely on its unset links already being -1.
      if(this.headNode != -1) {
         short value = this.starts[key];
         int end = value + this.lengths[key];

         for(int currentPos = this.headNode; currentPos != -1; currentPos = this.nextLink[currentPos]) {
            int currentEnd = this.starts[currentPos] + this.lengths[currentPos];
            // The comparison is strict, so a node whose end equals an existing one goes after it.
            // For example, with ends 5 and 9, an end of 7 is placed before 9.
            if(end < currentEnd) {
               if(this.prevLink[currentPos] == -1) {
                  this.headNode = key;
               } else {
                  int midPrev = this.prevLink[currentPos];
                  this.nextLink[midPrev] = (short)key;
               }

               this.prevLink[key] = this.prevLink[currentPos];
               this.nextLink[key] = (short)currentPos;
               this.prevLink[currentPos] = (short)key;
               return;
            }

            if(this.nextLink[currentPos] == -1) {
               this.nextLink[currentPos] = (short)key;
               this.prevLink[key] = (short)currentPos;
               return;
            }
         }
      } else {
         this.headNode = key;
      }

   }

   void remove(int key) {
      if(this.nextLink[key] != -1) {
         int next = this.nextLink[key];
         this.prevLink[next] = this.prevLink[key];
      }

      // When the head is removed, the head moves to its successor, whose prevLink was already set
      // to -1 above.
      if(this.headNode == key) {
         this.headNode = this.nextLink[key];
      } else if(this.prevLink[key] != -1) {
         int prev = this.prevLink[key];
         this.nextLink[prev] = this.nextLink[key];
      }

      // Clearing both links lets the node be inserted again.
      this.prevLink[key] = -1;
      this.nextLink[key] = -1;
   }
}
