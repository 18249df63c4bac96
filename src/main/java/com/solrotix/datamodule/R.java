package com.solrotix.datamodule;

public final class R {
	public static final class string {
		public static final int failure_to_process_feed = 2131296318;
		public static final int okay = 2131296319;
	}
}
