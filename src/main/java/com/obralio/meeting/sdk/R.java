package com.obralio.meeting.sdk;

public final class R {

	public static final class string {
		
		public static final int cam_face_back = 0x7f0806b8;
		
		public static final int cam_face_front = 0x7f0806b9;
		
		public static final int cam_format_name = 0x7f0806ba;
		
		public static final int app_name = 0x7f0806a5;
	}
}
