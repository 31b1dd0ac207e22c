package com.duanqu.qupai.audio;

/**
 * 声音总管理
 */
public class NativeAudio {

	/**
	 * The instance is handed to native code through setCallback().
	 */
	public interface AudioCallback {
		public void onError(int errno);

		public void onFinish();
	}

	/**
	 * Native object handle. 0 means creation failed or Dispose() has run.
	 */
	private long handler;

	public NativeAudio() {
		// jni 创建 C/C++类
		this.handler = nativeCreate();
	}

	/**
	 * 添加音频数据
	 */
	private native void nativeAddData(long handler, int bits, int sampleRate, int channel,
			byte[] data, long position);

	/**
	 * 添加数据源
	 * 
	 * @param handler
	 *            NativeAudio Handler
	 * @return 音源Id
	 */
	private native int nativeAddSource(long handler);

	/**
	 * 添加数据源
	 * 
	 * @param handler
	 *            NativeAudio Handler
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
	 * @return NativeAudio Handler
	 */
	private native long nativeCreate();

	/**
	 * 销毁
	 * 
	 * @param handler
	 *            NativeAudio Handler
	 */
	private native void nativeDispose(long handler);

	/**
	 * 获取输入句柄
	 * 
	 * @param handler
	 *            NativeAudio Handler
	 */
	private native long nativeGetInputHandle(long handler);

	/**
	 * 初始化
	 * 
	 * @param handler
	 *            NativeAudio Handler
	 */
	private native void nativeInit(long handler);

	/**
	 * 暂停
	 * 
	 * @param handler
	 *            NativeAudio Handler
	 */
	private native void nativePause(long handler);

	/**
	 * 播放
	 * 
	 * @param handler
	 *            NativeAudio Handler
	 */
	private native void nativePlay(long handler);

	/**
	 * 释放
	 * 
	 * @param handler
	 *            NativeAudio Handler
	 */
	private native void nativeRelease(long handler);

	/**
	 * 进度
	 * 
	 * @param handler
	 *            NativeAudio Handler
	 * @param position
	 *            时间点
	 */
	private native void nativeSeek(long handler, long position);

	/**
	 * 设置回调
	 * 
	 * @param handler
	 *            NativeAudio Handler
	 */
	private native void nativeSetCallback(long handler, Object callback);

	/**
	 * 设置播放速率
	 * 
	 * @param handler
	 *            NativeAudio Handler
	 */
	private native void nativeSetRate(long handler, int soundId, float rate);

	/**
	 * 设置播放速度
	 * 
	 * @param handler
	 *            NativeAudio Handler
	 */
	private native void nativeSetTempo(long handler, int soundId, float tempo);

	/**
	 * 设置音量
	 * 
	 * @param handler
	 *            NativeAudio Handler
	 */
	private native void nativeSetVolume(long handler, int soundId, int volume);

	/**
	 * 销毁
	 */
	public void Dispose() {
		// Zeroing the handle makes a repeated Dispose() a no-op. Methods other than init() and
		// release() still pass the handle on without checking it.
		if (this.handler != 0) {
			nativeDispose(this.handler);
			this.handler = 0;
		}
	}

	public void addSound(int bits, int sampleRate, int channel, byte[] data, long position) {
		nativeAddData(this.handler, bits, sampleRate, channel, data, position);
	}

	/**
	 * Returns the source id that setRate, setTempo and setVolume take as soundId.
	 */
	public int addSource(String path, long position, long duration, long offset, boolean dub) {
		return nativeAddSource(this.handler, path, position, duration, offset, dub);
	}

	public long getHandler() {
		return this.handler;
	}

	public long getInputHandler() {
		return nativeGetInputHandle(this.handler);
	}

	public int getSoundId() {
		// Each call adds a new source through nativeAddSource and returns its id. It does not look
		// up an existing one.
		return nativeAddSource(this.handler);
	}

	/**
	 * 初始化
	 * 
	 * @return 错误码
	 */
	public int init() {
		// Returns -1 when nativeCreate() gave no handle, and 0 once nativeInit has been called.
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
		// Leaves the handle set, so Dispose() is still needed to destroy the native object.
		if (this.handler != 0) {
			nativeRelease(this.handler);
		}
	}

	/**
	 * The position is in milliseconds.
	 */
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
