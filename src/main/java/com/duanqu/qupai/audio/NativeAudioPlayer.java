package com.duanqu.qupai.audio;

/**
 * 声音总管理
 */
public class NativeAudioPlayer {

	/**
	 * The instance is handed to native code through setCallback().
	 */
	public interface AudioCallback {
		public void onError(int errno);

		public void onFinish();
	}

	/**
	 * Native player handle. 0 means creation failed or Dispose() has run.
	 */
	private long handler;

	public NativeAudioPlayer() {
		// jni 创建 C/C++类
		this.handler = nativeCreate();
	}

	/**
	 * 添加数据源
	 * 
	 * @param handler
	 *            NativeAudioPlayer Handler
	 * @param path
	 *            输入文件路径
	 * @param position
	 *            时间点
	 * @param duration
	 *            时长
	 * @return 音源Id
	 */
	private native int nativeAddSource(long handler, String path, long position, long duration,
			long offset, boolean dub);

	/**
	 * 创建
	 * 
	 * @return NativeAudioPlayer Handler
	 */
	private native long nativeCreate();

	/**
	 * 销毁
	 * 
	 * @param handler
	 *            NativeAudioPlayer Handler
	 */
	private native void nativeDispose(long handler);

	/**
	 * 初始化
	 * 
	 * @param handler
	 *            NativeAudioPlayer Handler
	 */
	private native void nativeInit(long handler);

	/**
	 * 暂停
	 * 
	 * @param handler
	 *            NativeAudioPlayer Handler
	 */
	private native void nativePause(long handler);

	/**
	 * 播放
	 * 
	 * @param handler
	 *            NativeAudioPlayer Handler
	 */
	private native void nativePlay(long handler);

	/**
	 * 释放
	 * 
	 * @param handler
	 *            NativeAudioPlayer Handler
	 */
	private native void nativeRelease(long handler);

	/**
	 * 进度
	 * 
	 * @param handler
	 *            NativeAudioPlayer Handler
	 * @param position
	 *            时间点
	 */
	private native void nativeSeek(long handler, long position);

	/**
	 * 设置回调
	 * 
	 * @param handler
	 *            NativeAudioPlayer Handler
	 */
	private native void nativeSetCallback(long handler, Object callback);

	/**
	 * 设置播放速率
	 * 
	 * @param handler
	 *            NativeAudioPlayer Handler
	 */
	private native void nativeSetRate(long handler, int soundId, float rate);

	/**
	 * 设置播放速度
	 * 
	 * @param handler
	 *            NativeAudioPlayer Handler
	 */
	private native void nativeSetTempo(long handler, int soundId, float tempo);

	/**
	 * 设置音量
	 * 
	 * @param handler
	 *            NativeAudioPlayer Handler
	 */
	private native void nativeSetVolume(long handler, int soundId, int volume);

	/**
	 * 销毁
	 */
	public void Dispose() {
		// Zeroing the handle makes a repeated Dispose() a no-op. Later calls other than init() and
		// release() pass 0 to native code.
		if (this.handler != 0) {
			nativeDispose(this.handler);
			this.handler = 0;
		}
	}

	/**
	 * Returns the source id used as soundId by setRate, setTempo and setVolume.
	 */
	public int addSource(String path, long position, long duration, long offset, boolean dub) {
		return nativeAddSource(this.handler, path, position, duration, offset, dub);
	}

	public long getHandler() {
		return this.handler;
	}

	/**
	 * 初始化
	 * 
	 * @return 错误码
	 */
	public int init() {
		// Returns -1 without a native handle, otherwise 0 after nativeInit.
		if (handler == 0) {
			return -1;
		} else {
			nativeInit(handler);
		}
		return 0;
	}

	/**
	 * 暂停
	 */
	public void pause() {
		nativePause(this.handler);
	}

	public void play() {
		nativePlay(this.handler);
	}

	/**
	 * 释放
	 */
	public void release() {
		// Does not clear the handle, so Dispose() is still required afterwards.
		if (this.handler != 0) {
			nativeRelease(this.handler);
		}
	}

	public void seek(long millisecond) {
		nativeSeek(handler, millisecond);
	}

	public void setCallback(AudioCallback callback) {
		nativeSetCallback(this.handler, callback);
	}

	public void setRate(int soundId, float factor) {
		nativeSetRate(this.handler, soundId, factor);
	}

	public void setTempo(int soundId, float factor) {
		nativeSetTempo(this.handler, soundId, factor);
	}

	/**
	 * 设置音量
	 * 
	 * @param soundId
	 *            音源Id
	 * @param volume
	 *            音量
	 */
	public void setVolume(int soundId, int volume) {
		nativeSetVolume(this.handler, soundId, volume);
	}
}
