/*
 * Writes PEM blocks to a Writer, reusing Bouncy Castle's PemWriter unchanged.
 */
package com.seltavel.javarose.util.encoders;

import org.bouncycastle.util.io.pem.PemWriter;

import java.io.Writer;

/**
 * PEM 블록을 쓴다.
 */
public class SGPemWriter extends PemWriter {

	public SGPemWriter(Writer out) {
		super(out);
	}
}
