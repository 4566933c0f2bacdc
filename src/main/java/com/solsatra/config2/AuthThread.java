/*
 * Runs fetchConfig then authorize on its own thread and, only if both succeed, sets authorized and
 * reports code 3.
 */
package com.solsatra.config2;

final class AuthThread extends Thread {
	
	AuthThread() {
	}
	
	@Override
	public final void run() {
		String fetchConfig = EveSession.fetchConfig();
		if (fetchConfig != null && !fetchConfig.equals("") && EveSession.authorize()) {
			EveSession.authorized = true;
			if (EveSession.listener != null) {
				EveSession.listener.onResponse(3, null, 200, null);
			}
		}
	}
}
