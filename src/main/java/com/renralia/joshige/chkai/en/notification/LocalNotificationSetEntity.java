/*
 * Immutable request to schedule one local notification: message, tag, and a delay in milliseconds,
 * taken either from a seconds count or from a yyyyMMdd date turned into the time until its next
 * 10:00 occurrence.
 */
package com.renralia.joshige.chkai.en.notification;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LocalNotificationSetEntity {
	private final String messages;
	private final long delay;
	private final int tag;
	
    private static final int NOTIFICATION_DAY_PUSH_TIME = 10; // 日付指定プッシュは10時に来る
    private static final int NOTIFICATION_DAY_LEG_DATE = -7;  // 誕生日が七日以内の場合のみプッシュ
	
	public LocalNotificationSetEntity(String messages, int tag, int delay) throws Exception {
		this.messages = messages;
		// Seconds to milliseconds: a delay of 60 becomes 60000.
		this.delay = TimeUnit.MILLISECONDS.convert(delay, TimeUnit.SECONDS);
		this.tag = tag;
	}

	public LocalNotificationSetEntity(String messages, int tag, String date) throws Exception {
		this.messages = messages;
		this.delay = getDelayTime(date);
		this.tag = tag;
	}

	/**
	 * 日付指定プッシュを計算する
	 * @param date プッシュを送る時刻　"yyyyMMdd"
	 * @return 誕生日が"NOTIFICATION_DAY_LEG_DATE"以内の場合、現在時刻から"date"までの時間（ミリ秒）を返す。
	 *         そうでない場合は"0"を返す。
	 * @throws Exception 
	 */
	private int getDelayTime(String date) throws Exception {
		int delayTime = 0;
		if(!(date.equals(""))) {
			// Only month and day are read; the year digits are ignored, and the month is made
			// zero-based for Calendar.
			int month = Integer.valueOf(date.substring(4,6)) - 1;
			int day = Integer.valueOf(date.substring(6,8));
			Calendar nowCalendar = Calendar.getInstance();
			nowCalendar.setTime(new Date());
			int year = getYear(month, day, nowCalendar);
			Calendar nextDate = Calendar.getInstance();
			nextDate.set(year, month, day, NOTIFICATION_DAY_PUSH_TIME, 0, 0);
			Calendar beforeDate = (Calendar)nextDate.clone();
	        beforeDate.add(Calendar.DATE, NOTIFICATION_DAY_LEG_DATE); //日付を減算
	        // Schedules only within the seven days before the target; earlier than that the delay
	        // stays 0 and isValid rejects the entity. Example: date 20000315 with now at March 10
	        // 09:00 gives a target of March 15 10:00 this year and a window opening March 8, so
	        // the delay is about 435600000 ms.
	        if(nowCalendar.after(beforeDate)) {
		        long delayMillisecond = (nextDate.getTimeInMillis() - nowCalendar.getTimeInMillis());
		        delayTime = (int)(delayMillisecond);
	        }
		}
		return delayTime;
	}

	/**
	 * 日付指定プッシュの起算年を取得する
	 * @param month 月
	 * @param day 日
	 * @return 起算年
	 */
	private int getYear(int month, int day, Calendar nowCalendar) {
		int year = nowCalendar.get(Calendar.YEAR);
		// Picks this year if that month and day at 10:00 is still ahead, else next year; today
		// counts only before 10 o'clock.
		if(month == nowCalendar.get(Calendar.MONTH)) {
			if(day == nowCalendar.get(Calendar.DAY_OF_MONTH) && nowCalendar.get(Calendar.HOUR_OF_DAY) < NOTIFICATION_DAY_PUSH_TIME){
					year = nowCalendar.get(Calendar.YEAR);
			} else if(nowCalendar.get(Calendar.DAY_OF_MONTH) < day){
				year = nowCalendar.get(Calendar.YEAR);
			} else {
				year++;
			}
		} else if(nowCalendar.get(Calendar.MONTH) < month){
			year = nowCalendar.get(Calendar.YEAR);
		} else {
			year++;
		}
		return year;
	}
	
	public boolean isValid() {
		return (!messages.equals("") && delay > 0 && tag >= 0);
	}
	
	public String getMessages() {
		return messages;
	}
	
	public long getDelay() {
		return delay;
	}
	
	public int getTag() {
		return tag;
	}
}
