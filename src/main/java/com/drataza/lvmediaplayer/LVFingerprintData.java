/*
 * Carries a byte buffer and its size, plus a width, a height and top and left percentages, and it
 * is readable only within the package. Only the buffer and its size have a setter here, and the
 * other four fields start at zero.
 */
package com.drataza.lvmediaplayer;

import java.nio.ByteBuffer;

class LVFingerprintData 
{
	private static final String TAG = "LVFingerprintData";
	
	private ByteBuffer mBuffer = null;
	private int mBufferSize = 0;
	private int mWidth = 0;
	private int mHeight = 0;
	private int mTopPercent = 0;
	private int mLeftPercent = 0;
	protected LVFingerprintData() {
		
	}
	
	protected final ByteBuffer getBuffer() {
		return mBuffer;
	}
	
	/**
	 * The buffer and its size are set together, but no getter returns mBufferSize.
	 */
	protected final void setBuffer(ByteBuffer buffer, int bufferSize) { mBuffer = buffer; mBufferSize = bufferSize; }

	
	protected final int getWidth() {
		return mWidth;
	}
	
	protected final int getHeight() {
		return mHeight;
	}
	
	protected final int getTopPercent() {
		return mTopPercent;
	}
	
	protected final int getLeftPercent() {
		return mLeftPercent;
	}

    
}
