/*
 * Holds one reminder time as an hour, a minute and a cached time string, plus an id that the
 * activity uses as the alarm's request code. The int constructor and setTime(int, int) rebuild the
 * string from hour and minute, while setTime(String) replaces only the string.
 */
package com.brameria.doctoronlinepatient.more.takemanager.bean;

import com.brameria.doctoronlinepatient.util.DateUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 * 时间日期实体类
 */
@SuppressWarnings("unused")
public class TimeSet implements Serializable {
	private static final long serialVersionUID = -7342317635419956401L;
	public int id;
	public long millisecond;
	public int hourOfDay;
	public int minute;

	// 时间字符串
	private String time;

	public TimeSet() {
	}

	public TimeSet(int id, String time) {
		super();
		this.id = id;
		this.time = time;
		if (time != null) {
			// Splits on ':', so "08:30" gives 8 and 30, which setTime then reformats. A null time
			// leaves hour and minute at 0 and the string null.
			String[] hourMinute = time.split(":");
			setTime(Integer.parseInt(hourMinute[0]), Integer.parseInt(hourMinute[1]));
		}
	}
	public TimeSet(int id, int hourOfDay, int minute){
		super();
		this.id = id;
		this.hourOfDay = hourOfDay;
		this.minute = minute;
		this.time = DateUtil.HHmm.format(new Date(0, 0, 0, hourOfDay, minute));
	}
	
	public String getTime() {
		// The string is rebuilt only when hourOfDay is above 0. A time in hour 0, such as 0:15,
		// returns whatever string was last stored.
		if(hourOfDay>0){
			this.time = DateUtil.HHmm.format(new Date(0, 0, 0, hourOfDay, minute));
		}
		return time;
	}

	public void setTime(int hourOfDay, int minute){
		this.hourOfDay = hourOfDay;
		this.minute = minute;
		this.time = DateUtil.HHmm.format(new Date(0, 0, 0, hourOfDay, minute));
	}
	public void setTime(String time) {
		this.time = time;
	}
	/**
	 * 将时间转换成分钟数
	 */
	public int convertMinute(){
		// Minutes since midnight; for example, 8:30 gives 8 * 60 + 30 = 510.
		return hourOfDay * 60 + minute;
	}
}
