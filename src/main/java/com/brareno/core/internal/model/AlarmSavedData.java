package com.brareno.core.internal.model;

/**
 * A registered local alarm, kept so it can be registered again after a reboot.
 */
public class AlarmSavedData {
	/**
	 * PPReceiver drops a saved alarm once an alarm fires with the same jsonMessage.
	 */
	int alarmId;
	long intervalTime;
	long aliveTime;
	String jsonMessage;

	public AlarmSavedData(int alarmId, long intervalTime, long aliveTime, String jsonMessage) {
		this.alarmId = alarmId;
		this.intervalTime = intervalTime;
		this.aliveTime = aliveTime;
		this.jsonMessage = jsonMessage;
	}

	public int getAlarmId() {
		return alarmId;
	}

	public long getAliveTime() {
		return aliveTime;
	}

	public String getJsonMessage() {
		return jsonMessage;
	}
}
