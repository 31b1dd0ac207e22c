/*
 * Wraps a native sound object held through a long handle created in the constructor. mix,
 * mixFactor, volume and release forward to native calls only while the handle is nonzero, and the
 * two getters return 0 instead. Dispose destroys the native object and zeroes the handle, so later
 * calls do nothing and init returns -1.
 */
package com.duanqu.qupai.audio;

/**
 * 声音总管理
 */
public class NativeSound {

	public final static int last = 0; // 向前补齐
	public final static int current = 1; // 在该位置插入
	public final static int global = 2; // 在整个后续的中插入（会覆盖后面的内容）

	private long handler;

	public NativeSound() {
		// jni 创建 C/C++类
		this.handler = nativeCreate();
	}

	private native long nativeCreate();

	/**
	 * 销毁
	 */
	public void Dispose() {
		// Zeroing the handle makes a repeated Dispose a no-op instead of destroying the native
		// object twice.
		if (this.handler != 0) {
			nativeDispose(this.handler);
			this.handler = 0;
		}
	}

	public long getPlayerTerminal() {
		return handler != 0 ? nativeGetPlayerTerminal(handler) : 0;
	}

	public long getRecordSource() {
		return handler != 0 ? nativeGetRecordSource(handler) : 0;
	}

	/**
	 * 初始化
	 * 
	 * @return 错误码
	 */
	public int init() {
		if (handler == 0) {
			return -1;
		} else {
			nativeInit(handler);
		}
		return 0;
	}

	public void mix(String soundPath, int bias, long startTime, long endTime, int mode) {
		if (this.handler != 0) {
			nativeMix(handler, soundPath, bias, startTime, endTime, mode);
		}
	}

	public void mixFactor(int bias, int offset) {
		if (this.handler != 0) {
			nativeMixFactor(this.handler, bias, offset);
		}
	}

	/**
	 * 释放
	 */
	public void release() {
		// Unlike Dispose, this leaves the handle set, so Dispose can still be called afterwards to
		// destroy the native object.
		if (this.handler != 0) {
			nativeRelease(this.handler);
		}
	}

	public void volume(int volume, int mode, long msInc) {
		if (this.handler != 0) {
			nativeVolume(this.handler, volume, mode, msInc);
		}
	}

	private native void nativeDispose(long handler);

	public static native long nativeGetPlayerTerminal(long handler);

	public static native long nativeGetRecordSource(long handler);

	private native void nativeInit(long handler);

	private native void nativeMix(long handler, String soundPath, int bias, long startTime,
			long endTime, int mode);

	private native void nativeMixFactor(long handler, int bias, int offset);

	private native void nativeRelease(long handler);

	private native void nativeVolume(long handler, int volume, int mode, long msInc);
}
