/*
 * Talks to a terminal attached as a USB accessory, using file streams instead of host-side
 * endpoints. Connect picks an accessory from UsbManager and requests permission if needed. Once
 * permission is held, it opens a file descriptor and wraps it in Sentry-instrumented input and
 * output streams. Send, SendByte and Receive use those shared streams directly and Disconnect
 * closes them with the descriptor, so Connect must succeed before any of them.
 */
package com.alnolix.rbasdk_android_adapter;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import io.sentry.android.core.SentryLogcatAdapter;
import io.sentry.instrumentation.file.SentryFileInputStream;
import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

// Accessory adapter...

public class USB_Accessory_Adapter extends RBASDKAdapter 
{

	/**
	 * Same action string as the host adapter uses, carried by the permission PendingIntent.
	 */
	public static final String ACTION_REQUEST_USB_PERMISSION =	"RBA_SDK.REQUEST_USB_PERMISSION";

	private UsbAccessory m_device;
 	/**
 	 * Descriptor from openAccessory; both streams below read and write through it.
 	 */
 	ParcelFileDescriptor m_fileDescriptor;
 	FileInputStream m_inputStream;
 	FileOutputStream m_outputStream;
	private byte[] m_recvdData = new byte[1]; // placeholder until data is received


	/**
	 * The IDs and connectionType are not used; a listed accessory is taken as is. Without
	 * permission it starts the request and returns RESULT_ERROR_NOT_AVAILABLE, so Connect must be
	 * called again once the user grants it.
	 */
	public int Connect( int vendorID, int productID, int connectionType)
	{
		Log.i( "USB_Accessory_Adapter::Connect...", "-->");
		
		if ( m_ctx==null) {
			SentryLogcatAdapter.e( "USB_Accessory_Adapter::Connect ... ", "Application Contect is not available");
			SentryLogcatAdapter.e( "USB_Accessory_Adapter::Connect ... ", "Set Context by RBASDKAdapter.SetApplicationContext(Context ctx)");
			return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE);
		}
		
		UsbManager usbManager = (UsbManager)(m_ctx.getSystemService(Context.USB_SERVICE));
		if( usbManager==null)
		{
			SentryLogcatAdapter.e("USB_Accessory_Adapter::Connect ... ", "Context.USB_SERVICE is not available");
			SentryLogcatAdapter.e("USB_Accessory_Adapter::Connect ... ","Try to include a <uses-feature> in manifest");
			SentryLogcatAdapter.e("USB_Accessory_Adapter::Connect ... ","<uses-feature android:name=\"android.hardware.usb.host\" />");
			SentryLogcatAdapter.e("USB_Accessory_Adapter::Connect ... ","<uses-sdk android:minSdkVersion=\"12\" />");
			return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE);
		}

		UsbManager mUsbManager = (UsbManager)m_ctx.getSystemService(Context.USB_SERVICE);
		UsbAccessory accessoryList[] = mUsbManager.getAccessoryList();
		if( accessoryList == null)
		{
			SentryLogcatAdapter.e("USB_Accessory_Adapter::Connect ... ","USB Device List is null");
			return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE);
		}

		
		// Each pass overwrites m_device, so the last accessory in the list is used; an empty list
		// leaves m_device as it was.
		for( UsbAccessory a: accessoryList) {
			m_device = a;
			Log.i("USB_Accessory_Adapter::Connect ... ","device=" + a);
		}
		if( m_device!=null)
		{
			boolean hasPermission = usbManager.hasPermission(m_device);
			if( hasPermission==false)
			{
				SentryLogcatAdapter.e("USB_Accessory_Adapter::Connect...", "Request permition for USB");

				if( m_act==null)
				{
					SentryLogcatAdapter.e( "USB_Accessory_Adapter::Connect ... ", "Application Activity is not available");
					SentryLogcatAdapter.e("USB_Accessory_Adapter::Connect ... ", "Set Activity by RBASDKAdapter.SetActivity(Activity act)");
					return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE);
				}
				
				PendingIntent mPermissionIntent =  PendingIntent.getBroadcast(m_act, 0, new Intent(ACTION_REQUEST_USB_PERMISSION).setPackage(m_act.getPackageName()), PendingIntent.FLAG_MUTABLE);
				usbManager.requestPermission(m_device, mPermissionIntent);
			}	
		
			if( hasPermission==true)
			{
				// A repeated Connect first closes the streams and descriptor opened by the
				// previous one.
				if( m_fileDescriptor!=null)
					Disconnect();
				m_fileDescriptor = usbManager.openAccessory(m_device);
				if( m_fileDescriptor!=null)
				{
					FileDescriptor fileDescriptor = m_fileDescriptor.getFileDescriptor();
					// Both streams share one descriptor; the factories wrap them for Sentry file
					// I/O instrumentation.
					m_inputStream = SentryFileInputStream.Factory.create(new FileInputStream(fileDescriptor), fileDescriptor);
					m_outputStream = SentryFileOutputStream.Factory.create(new FileOutputStream(fileDescriptor), fileDescriptor);
 

					Log.i("USB_Accessory_Adapter::Connect...", "Open Accessory success" );
					return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_SUCCESS);
				}
				else
				{
					SentryLogcatAdapter.e("USB_Accessory_Adapter::Connect...", "Open Accessory error" );
					return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR);
				}
			}
		}
		SentryLogcatAdapter.e("USB_Accessory_Adapter::Connect...", "Error: resources not available");
		return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE);
	}


	/**
	 * Requires a prior successful Connect, since the streams are null until then and only
	 * IOException is caught. If closing the input throws, the output stays open. m_fileDescriptor
	 * is closed after both streams.
	 */
	public int Disconnect()
	{
		 Log.i("USB_Accessory_Adapter", "Disconnecting ...");
		 try
		 {
			 m_inputStream.close();
			 m_outputStream.close();
			 if( m_fileDescriptor!=null)
			 {
				 m_fileDescriptor.close();
				 m_fileDescriptor = null;
			 }
		 }
		 catch (IOException re)
		 {
				SentryLogcatAdapter.e("USB_Accessory_Adapter", "Exception:" + re.toString());
				return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
		 }
		 Log.i("USB_Accessory_Adapter", "Disconnected");
		 return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_SUCCESS);
	}

	/**
	 * Returns 1 on success, or the IO error code when the write throws IOException.
	 */
	public int SendByte(byte b)
	{
		try
		{
			m_outputStream.write( b );
		}
		catch ( IOException e)
		{
			return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
		}
		return 1;
	}

	/**
	 * write sends the whole array or throws, so success reports buffer.length.
	 */
	public int Send( byte [] buffer)
	{
		try
		{
			m_outputStream.write( buffer);
		}
		catch ( IOException e)
		{
			return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
		}
		return buffer.length;
	}



	/**
	 * Reads only what available() reports, so it does not wait for data, and returns that count. A
	 * result of 0 leaves the previous m_recvdData in place, and any exception becomes the IO error
	 * code.
	 */
	public int Receive()
	{
		try
		{
			int available = m_inputStream.available(); 
			if( available>0) { 
				m_recvdData = new byte[available];
				m_inputStream.read( m_recvdData, 0, available);
			}
			return available; 
		}
		catch (Exception e) {
			return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION); 
		} 
	}

	/**
	 * Returns the stored array itself from the last Receive that got data, or the one-byte
	 * placeholder.
	 */
	public byte[] GetReceivedData() { return m_recvdData; }
}
