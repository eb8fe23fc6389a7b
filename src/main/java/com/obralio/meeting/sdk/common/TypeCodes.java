/*
 * Groups the integer values that stand for user kinds, user and meeting states, meeting actions
 * and recurrence, camera resolutions, frame-rate limits and screen orientation. Each nested class
 * is an independent set of values.
 */
package com.obralio.meeting.sdk.common;

public class TypeCodes {

	public static class UserType {
		/**
		 * Unlike the other groups, these values are not final, so they can be changed at run time.
		 */
		public static int USER_PERSONAL = 0;
		public static int USER_COMPANY = 1;
		public static int USER_COMPANY_MEMBER = 2;
	}
	
	/**
	 * 用户状态类型值
	 */
	public static class UserStatus{
		/**
		 * 离线状态 0
		 */
		public static final int STATUS_OFFLINE = 0;
		/**
		 * 在线状态 1
		 */
		public static final int STATUS_ONLINE = 1;
		
		/**
		 * 开会状态 2
		 */
		public static final int STATUS_MEETING = 2;
	}
	/**
	 * 会议动作类型值
	 */
	public static class MeetingAction{
		/**
		 * 创建动作 1
		 */
		public static final int ACTION_CREATE = 1;
		
		/**
		 * 修改动作 2
		 */
		public static final int ACTION_MODIFY = 2;
		
		/**
		 * 删除动作 3
		 */
		public static final int ACTION_DELETE = 3;
	}
	
	/**
	 * 会议状态类型值
	 */
	public static class MeetingStatus{
		/**
		 * 未开始 0
		 */
		public static final int STATUS_NOT_START = 0;
		
		/**
		 * 已开始 2
		 */
		public static final int STATUS_START = 2;
		
		/**
		 * 已结束 5
		 */
		public static final int STATUS_END = 5;
		
		/**
		 * 已删除 6
		 */
		public static final int STATUS_DELETE = 6;
	}
	
	/**
	 * 会议类型的值
	 */
	public static class MeetingType{
		/**
		 * 单次会议 0
		 */
		public static final int TYPE_SINGLE = 0;
		
		/**
		 * 周期会议 1
		 */
		public static final int TYPE_CYCLE = 1;
	}
	
	/**
	 * 周期类型
	 * 天：day  周：week  月：month
	 */
	public static class MeetingCycleType{
		/**
		 * 天（每天） 1
		 */
		public static final int CYCLE_DAY= 1;
		
		/**
		 * 周（每周） 2
		 */
		public static final int CYCLE_WEEK = 2;
		
		/**
		 * 月（每月） 3
		 */
		public static final int CYCLE_MONTH = 3;
	}
	
	/**
	 * 周期按月类型
	 */
	public static class MeetingCycleMonthType{
		/**
		 * 每月按第几天
		 */
		public static final int CYCLE_DAY_IN_MONTH = 1;
		
		/**
		 * 每月按第几周
		 */
		public static final int CYCLE_WEEK_IN_MONTH = 2;
	}
	
	/**
	 * Indexes 0 to 7 are contiguous and rise with pixel count, from 160x120 (19200 pixels) to
	 * 1280x720 (921600 pixels). A higher index therefore always means a larger frame.
	 */
	public static class CameraResolution {
		public static final int RESOLUTION_160X120 = 0;
		public static final int RESOLUTION_176X144 = 1;
		public static final int RESOLUTION_320X240 = 2;
		public static final int RESOLUTION_352X288 = 3;
		public static final int RESOLUTION_640X480 = 4;
		public static final int RESOLUTION_704X576 = 5;
		public static final int RESOLUTION_960X720 = 6;
		public static final int RESOLUTION_1280X720 = 7;
	}
	
	public static class FrameRate {
		//最大码率和最小码率
		public static final int MAX_FRAME_RATE = 30;
		/**
		 * A valid rate lies between 10 and 30 inclusive. The default of 12 sits inside that range,
		 * and values outside it match ErrorCodes.ERROR_CODE_FRAME_RATE.
		 */
		public static final int MIN_FRAME_RATE = 10;
		
		//默认码率
		public static final int DEFAULT_FRAME_RATE = 12;
		
	}
	
	/**
	 * Only two values exist, 0 for landscape and 1 for portrait.
	 */
	public static class ScreenOrientation {
		public static final int SCREEN_LANDSCAPE = 0;  //横向画面
		public static final int SCREEN_PORTRAIT = 1;	//纵向画面
	}
}
