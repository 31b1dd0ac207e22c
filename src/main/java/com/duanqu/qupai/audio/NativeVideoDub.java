package com.duanqu.qupai.audio;

/**
 * 声音总管理
 */
public class NativeVideoDub {

	private long handler;

	public NativeVideoDub() {
		// jni 创建 C/C++类
		this.handler = nativeCreate();
	}

	/**
	 * 创建
	 * 
	 * @return NativeVideoDub Handler
	 */
	private native long nativeCreate();

	/**
	 * 销毁
	 * 
	 * @param handler
	 *            NativeVideoDub Handler
	 */
	private native void nativeDispose(long handler);

	/**
	 * 设置配音数据源
	 * 
	 * @param handler
	 *            NativeVideoDub Handler
	 * @return 返回错误码
	 */
	private native int nativeSetDubSource(long handler, String path, long position, long duration,
			boolean reserve);

	/**
	 * 设置工程数据源
	 * 
	 * @param handler
	 *            NativeVideoDub Handler
	 * @param ffcontext
	 *            工程编码器数据源
	 * @return 返回错误码
	 */
	private native int nativeSetVideoSource(long handler, String ffcontext);

	/**
	 * 启动创建
	 * 
	 * @param output
	 */
	private native int nativeStart(long handler, String output);

	/**
	 * 销毁
	 */
	public void Dispose() {
		// Zeroing the handle makes a repeated Dispose() a no-op.
		if (this.handler != 0) {
			nativeDispose(this.handler);
			this.handler = 0;
		}
	}

	/**
	 * 录制数据源
	 * 
	 * @param reserve 是否保留当前声音（既保留当前声音，又将重新读取音源，两者相加） 添加eof
	 */
	public int setDubSource(String path, long position, long duration, boolean reserve) {
		// Returns the native error code. The handle is passed on even when it is 0.
		return nativeSetDubSource(this.handler, path, position, duration, reserve);
	}

	/**
	 * 工程数据源
	 */
	public int setVideoSource(String clipSource) {
		return nativeSetVideoSource(handler, clipSource);
	}

	/**
	 * Returns the native error code. The handle is not checked for 0.
	 */
	public int start(String output) {
		return nativeStart(handler, output);
	}
}
