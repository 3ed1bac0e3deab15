/*
 * Adapts any BlockCipherCore to the BlockCipherEngine interface by forwarding every call unchanged
 * to the wrapped core, so the key setup, block size and per-block results all come from that core.
 */
package com.seltavel.javarose.crypto.cipher;

import com.seltavel.javarose.SGException;

public final class GeneralBlockCipherEngine implements BlockCipherEngine {
	/**
	 * Set only by the constructor; a null core makes every method throw NullPointerException.
	 */
	BlockCipherCore cipher;
	
	public GeneralBlockCipherEngine(BlockCipherCore cipher) {
		this.cipher = cipher;
	}

	@Override
	public String getAlgorithmName() {
		return cipher.getAlgorithmName();
	}

	@Override
	public void init(byte[] arrKey) throws SGException{
		cipher.init(arrKey);
	}

	@Override
	public void reset() {
		cipher.reset();
	}

	@Override
	public int encrypt(byte[] input, int offset, byte[] output, int outOffset) throws SGException{
		return cipher.encrypt(input, offset, output, outOffset);
	}

	@Override
	public int decrypt(byte[] input, int offset, byte[] output, int outOffset) throws SGException{
		return cipher.decrypt(input, offset, output, outOffset);
	}

	@Override
	public int getBlockSize() {
		return cipher.getBlockSize();
	}

}
