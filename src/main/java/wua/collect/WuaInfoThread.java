/*
 * Collects a device-info string on a background thread, turns it into Base64 text and hands it to
 * a listener in a map together with device id and extra values. run() reads the shared
 * DataCollector.collectorData and, when the flag is set, uses gsdb output. Otherwise it falls back
 * to the string's encoded bytes, then calls the listener at the end.
 */
package wua.collect;

import app.net.StringDecoder;
import app.common.Flags;
import app.storage.DeviceInfo;

import android.util.Base64;

import com.gamesec.DataCollector;
import com.gamesec.IWUAInfoInitListener;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Objects;

/**
 * 采集 WUA信息 的线程类
 */
public class WuaInfoThread extends Thread {

	static {
		StringDecoder.decode("");
	}

	/** 回调结果中使用的键 */
	public static final String infoKey = StringDecoder
			.decode("");
	public static final String deviceIdKey = StringDecoder
			.decode("");
	public static final String encodedInfoKey = StringDecoder
			.decode("");
	public static final String extraKey = StringDecoder
			.decode("");

	/** 采集后传入的 回调方法 */
	public final IWUAInfoInitListener listener;

	/**
	 * 构造函数
	 * @param listener
	 */
	public WuaInfoThread(IWUAInfoInitListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		String deviceIdString = "";
		String extraString = "";
		
		String encodedInfo = ""; // Base64编码字符串  
		String originalInfo = ""; 
		byte[] rawBytes = null; // 原始字节内容  
		byte[] gsdbBytes = null; // gsdb加密内容  
	
		// A null listener ends the run before anything is collected, so no work is done without a
		// receiver.
		if (listener == null) {
			return;
		}
		
		if(DataCollector.collectorData != null){
			// Objects.toString maps null fields to an empty string, so neither gsdb nor the map
			// receives null for these two values.
			deviceIdString = Objects.toString(DataCollector.collectorData.deviceId, "");
			extraString = Objects.toString(DataCollector.collectorData.extra, "");

		}
		
		// 获得设备信息字符串  
		originalInfo = DeviceInfo.getInfoString();

		//先gsdb加密  
		try {

			// Any Throwable from gsdb is caught and leaves gsdbBytes null, which triggers the
			// raw-byte fallback below.
			if (Flags.gsdbEnabled) {
				gsdbBytes = DataCollector.gsdb(originalInfo, deviceIdString,extraString);
			}
		} catch (Throwable e) {			
			e.printStackTrace();
		}
		
		//如果gsdb加密没有结果，改用原始字节  
		if (gsdbBytes == null) {
			try {			
				// If the charset name is unsupported, rawBytes stays null and encodedInfo stays an
				// empty string.
				rawBytes = originalInfo.getBytes(StringDecoder
						.decode(""));
			} catch (UnsupportedEncodingException e) {	
					e.printStackTrace();			
			}
		}
		
		// Base64编码
		if  (gsdbBytes != null && gsdbBytes.length > 0 ) {
			// A gsdb result that is non-null but empty skips both branches, because rawBytes was
			// only filled when gsdbBytes was null, so encodedInfo stays empty.
			encodedInfo =	Base64.encodeToString(gsdbBytes,Base64.NO_WRAP);		
				
		} else if (rawBytes != null && rawBytes.length > 0){
			encodedInfo =	Base64.encodeToString(rawBytes,Base64.NO_WRAP);
			
		}
				
		// 最后put进hashmap中,添加了deviceId和加密信息
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put(infoKey, StringDecoder.decode(""));
		map.put(extraKey, extraString);
		// This device id comes from DeviceInfo, not from the deviceIdString passed to gsdb.
		map.put(deviceIdKey, DeviceInfo.getDeviceIdValue());
		map.put(encodedInfoKey, encodedInfo);
		
		
		// The listener is invoked on this worker thread, not on the thread that started it.
		listener.onWUAInfoInitFinished(map);

	}

}
