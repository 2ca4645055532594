/*
 * Printer subclass that emits no printer commands and sends nothing to a device. Every formatting
 * and image method returns an empty byte array, and sendToPrinter reports no error by returning
 * null. The printer always reports itself online with a paper size of 48, which also serves as its
 * line width in characters. Base64 images become an empty Bitmap with zero dimensions whose
 * operations do nothing, while sig-bin images become null.
 */
package com.fenterio.commerce;

import nornelin.graphics.Bitmap;

import java.io.OutputStream;
import java.nio.charset.Charset;

class SimulatedPrinter extends Printer
{
	SimulatedPrinter(ECLDispatcher dispatcher)
	{
		super(dispatcher);
	}

	@Override
	public String getPrinterName() { return "SimulatedPrinter"; }

	@Override
	public byte[] getInitialFormattingBytes() { return new byte[]{}; }

	@Override
	public byte[] getRightAlignmentBytes() { return new byte[]{}; }

	@Override
	public byte[] getLeftAlignmentBytes() { return new byte[]{}; }

	@Override
	public byte[] getCenterAlignmentBytes() { return new byte[]{}; }

	@Override
	public byte[] getFeedBytes() { return new byte[]{}; }

	@Override
	public byte[] getEmphasizedText(boolean bold) { return new byte[]{}; }
	
	@Override
	public byte[] getBigFontBytes(boolean bold) { return new byte[]{}; }

	@Override
	public byte[] getColorBytes(FormatProvider.Color color) { return new byte[]{}; }
	
	/**
	 * The line width follows the paper size, so both are 48.
	 */
	@Override
	public int getWidthInCharacters() { return this.getPaperSize(); }

	@Override
	public byte[] getPrintImageBytes(Bitmap bitmap, boolean isSignatureCapture)
	{
		return new byte[]{};
	}

	@Override
	public Bitmap convertBase64ToBitmap(String encodedString) 
	{
		// Returns a non-null Bitmap of size 0x0, so callers reading its width, height or pixels
		// get zero rather than a null reference; compress reports failure by returning false.
		return new Bitmap()
		{

			@Override
			public void initialize(int width, int height, Bitmap.Config config)
			{

			}

			@Override
			public int getWidth()
			{
				return 0;
			}

			@Override
			public int getHeight()
			{
				return 0;
			}

			@Override
			public void scaleImage(int width, int height, boolean maintainRatio)
			{

			}

			@Override
			public void trimWhiteSpaceAroundEdges()
			{

			}

			@Override
			public boolean compress(Bitmap.CompressFormat format, int quality, OutputStream stream)
			{
				return false;
			}

			@Override
			public void overlayWithText(String text, nornelin.graphics.Color color)
			{

			}

			@Override
			public void fillWithColor(int startX, int startY, int endX, int endY, nornelin.graphics.Color color)
			{

			}

			@Override
			public void convertToBlackAndWhite()
			{

			}

			@Override
			public int getRGB(int x, int y)
			{
				return 0;
			}
		};
	}

	@Override
	public Charset getCharset(){ return Charset.forName("US-ASCII"); }

	/**
	 * Unlike convertBase64ToBitmap, this yields null rather than an empty Bitmap.
	 */
	@Override
	public Bitmap convertSigBin2ToBitmap(String encodedString)
	{
		return null;
	}

	/**
	 * A null error means success, so every print appears to succeed while the data is discarded.
	 */
	@Override
	protected ECCError sendToPrinter(byte[] data) {
		return null;
	}

	@Override
	public boolean isPrinterOnline()
	{
		return true;
	}

	@Override
	public int getPaperSize() { return 48; }
}
