/*
 * Connects to a USB payment terminal as the Android USB host and moves bytes over its endpoints.
 * Connect walks the device list and keeps the first device that passes two checks: SelectDevice
 * accepts it by class and vendor/product rules, and SelectInterfaceEndPoints finds an interface
 * with both IN and OUT endpoints. It then either requests permission or opens the device and
 * claims that interface. The chosen device, interface, endpoints and connection are shared fields
 * that Send, Receive and Disconnect rely on, so Connect must succeed first. Send and Receive
 * branch on the device class: class 0 devices use a framing with a 2-byte header, and
 * communications devices pass raw bytes.
 */
package com.alnolix.rbasdk_android_adapter;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.util.Log;

import io.sentry.android.core.SentryLogcatAdapter;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;

public class USBAdapter extends RBASDKAdapter 
{
	/**
	 * Vendor IDs accepted when Connect is called with connectionType 1; with type 0 the caller's
	 * vendor and product IDs are matched instead.
	 */
	private static final int IngenicoVendorId = 0xB00;
	private static final int IngenicoVendorId2 = 0x1000; // 4096
	private static final int IngenicoVendorId3 = 0x079B;

	/**
	 * Action of the PendingIntent handed to UsbManager.requestPermission, so the permission result
	 * comes back as a broadcast carrying this action.
	 */
	public static final String ACTION_REQUEST_USB_PERMISSION =	"RBA_SDK.REQUEST_USB_PERMISSION";

	/**
	 * Set only when a device passes both selection steps in Connect; Send and Receive read its
	 * class to pick the HID or CDC path.
	 */
	private UsbDevice m_device;
	private UsbDeviceConnection m_connection;
	private UsbEndpoint m_ep_out;
	private UsbEndpoint m_ep_in;
	/**
	 * Interface and both endpoints are filled by SelectInterfaceEndPoints and reset together when
	 * its search fails, so they describe one interface.
	 */
	private UsbInterface m_intf;
	private byte[] m_recvdData = new byte[1]; // placeholder until data is received
	private boolean m_forceClaim = true;


	/**
	 * Returns RESULT_SUCCESS only after the device is opened and its interface claimed. When
	 * permission is missing it starts the request and then falls through to
	 * RESULT_ERROR_NOT_AVAILABLE, so the caller must call Connect again once the grant arrives.
	 */
	public int Connect( int vendorID, int productID, int connectionType)
	{
		Log.i( "USBAdapter::Connect...", "-->");
		
		if ( m_ctx==null) {
			SentryLogcatAdapter.e( "USBAdapter::Connect ... ", "Application Contect is not available");
			SentryLogcatAdapter.e( "USBAdapter::Connect ... ", "Set Context by RBASDKAdapter.SetApplicationContext(Context ctx)");
			return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE);
		}
		
		UsbManager usbManager = (UsbManager)(m_ctx.getSystemService(Context.USB_SERVICE));
		if( usbManager==null)
		{
			SentryLogcatAdapter.e( "USBAdapter::Connect ... ", "Context.USB_SERVICE is not available");
			SentryLogcatAdapter.e( "USBAdapter::Connect ... ", "Try to include a <uses-feature> in manifest");
			SentryLogcatAdapter.e( "USBAdapter::Connect ... ", "<uses-feature android:name=\"android.hardware.usb.host\" />");
			SentryLogcatAdapter.e("USBAdapter::Connect ... ","<uses-sdk android:minSdkVersion=\"12\" />");
			return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE);
		}

		// enumarte usb devices
		UsbDevice usbDevice = null;
		HashMap<String,UsbDevice> deviceList = usbManager.getDeviceList();
		if( deviceList==null){
			SentryLogcatAdapter.e("USBAdapter::Connect ... ","USB Device List is null");
			return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE);
		}

		Iterator<UsbDevice> deviceIter = deviceList.values().iterator();
		while( deviceIter.hasNext())
		{
			usbDevice = deviceIter.next();
			Log.i("USBAdapter::Connect ... ","device=" + usbDevice);
			// The first device that passes both checks wins; a device that matches by class and
			// IDs but lacks a usable IN/OUT pair is skipped and the search goes on.
			if( SelectDevice( usbDevice, vendorID, productID, connectionType))
			{
				if( SelectInterfaceEndPoints( usbDevice ))
				{
					m_device = usbDevice;
					break;
				}
			}
			Log.i("USBAdapter::Connect ... ","ignore device");
		}
		if( m_device != null)
		{
			// Reads endpoint 0 of interface 0 and rejects the device unless that endpoint is an
			// interrupt endpoint.
			UsbInterface usbIntf = m_device.getInterface(0);
			UsbEndpoint endpoint = usbIntf.getEndpoint(0);
			if( endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_INT)
			{
				SentryLogcatAdapter.w("USBAdapter::Connect...", "End point is not interruptible.");
				return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE);
			}

			boolean hasPermission = usbManager.hasPermission(m_device);
			if( hasPermission==false)
			{
				SentryLogcatAdapter.e("USBAdapter::Connect...", "Request permition for USB");

				if( m_act==null) {
					SentryLogcatAdapter.e("USBAdapter::Connect ... ", "Application Activity is not available");
					SentryLogcatAdapter.e("USBAdapter::Connect ... ", "Set Activity by RBASDKAdapter.SetActivity(Activity act)");
					return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE);
				}

				// The intent is limited to this app's package and made mutable so the system can
				// add the grant result extras before broadcasting it.
				PendingIntent mPermissionIntent =  PendingIntent.getBroadcast(m_act, 0, new Intent( ACTION_REQUEST_USB_PERMISSION).setPackage(m_act.getPackageName()), PendingIntent.FLAG_MUTABLE);
				usbManager.requestPermission(m_device, mPermissionIntent);
			}
			else
			{
				m_connection = usbManager.openDevice(m_device);
				// Claims the selected interface with force set, so a kernel driver bound to it is detached.
				if( m_connection != null && m_connection.claimInterface(m_intf, m_forceClaim))
				{
					Log.i("USBAdapter::Connect...", "Claim device success");
					return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_SUCCESS);
				}
				else
				{
					// A connection that opened but could not be claimed is closed here, so no open
					// handle is kept for a failed Connect.
					if( m_connection != null) {
						m_connection.close();
						m_connection = null;
					}
					SentryLogcatAdapter.e("USBAdapter::Connect...", "Claim device error" );
					return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR);
				}
			}
		}
		SentryLogcatAdapter.e("USBAdapter::Connect...", "Error: resources not available");
		return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE);
	}

	/**
	 * Accepts only devices of class 0 or 2. Type 1 then takes any of the three vendor IDs and
	 * ignores productID, while type 0 needs an exact vendor and product match; any other
	 * connectionType is rejected. Example: type 1 with a device of vendor 0x079B passes whatever
	 * IDs the caller gave.
	 */
	private boolean SelectDevice(UsbDevice usbDevice, int vendorID, int productID, int connectionType)
	{
		// direct class or interface type must be 2
		// if 0 then look for type in interfaces
		int usbDeviceClass = usbDevice.getDeviceClass();
		if( usbDeviceClass == UsbConstants.USB_CLASS_PER_INTERFACE|| usbDeviceClass==UsbConstants.USB_CLASS_COMM )
		{
			// connection type 1: accept any Ingenico Vendor Id
			if( connectionType==1)
			{
				if( usbDevice.getVendorId()==IngenicoVendorId ||
						usbDevice.getVendorId()==IngenicoVendorId2  ||
						usbDevice.getVendorId()==IngenicoVendorId3 )
				{
					return true;
				}
			}

			// connection type 0: match the requested vendor ID and product ID
			else if( connectionType==0 && usbDevice.getVendorId()==vendorID && usbDevice.getProductId()==productID)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Maps the device class to the interface class to search for: class 0 devices need a HID
	 * interface, communications devices a CDC data interface, and anything else fails at once.
	 * Only the first interface of that class is examined, and if several endpoints share a
	 * direction the last one wins. Returns true only when that interface has both an IN and an OUT
	 * endpoint.
	 */
	private boolean SelectInterfaceEndPoints(UsbDevice usbDevice ){

		int intf_class = 0;
		if( usbDevice.getDeviceClass() == UsbConstants.USB_CLASS_PER_INTERFACE) {
			// check at interface levels...
			intf_class = UsbConstants.USB_CLASS_HID;
		}
		else
		{
			if( usbDevice.getDeviceClass()==UsbConstants.USB_CLASS_COMM ) {
				intf_class = UsbConstants.USB_CLASS_CDC_DATA;
			}
			else {
				return false;
			}
		}

		// Reset first so endpoints from a previously checked device cannot survive a failed
		// search.
		m_intf = null;
		m_ep_out = null;
		m_ep_in = null;

		for( int t=0; t<usbDevice.getInterfaceCount(); t++)
		{
			UsbInterface usbIntf = usbDevice.getInterface(t);
			if( usbIntf.getInterfaceClass() != intf_class) {
				continue;
			}
			m_intf = usbIntf;
			for( int p=0; p<usbIntf.getEndpointCount(); p++)
			{
				UsbEndpoint ep = usbIntf.getEndpoint(p);
				if( ep.getDirection() == UsbConstants.USB_DIR_OUT)
				{
					m_ep_out = ep;
				}
				if( ep.getDirection() == UsbConstants.USB_DIR_IN)
				{
					m_ep_in = ep;
				}
			}
			break;
		}
		if( m_ep_out != null && m_ep_in != null && m_intf != null)
		{
			return true;
		}
		else
		{
			m_intf = null;
			m_ep_out = null;
			m_ep_in = null;
		}

		return false;
	}



	/**
	 * Releases the claimed interface before closing the connection, then clears the selection
	 * fields. Any exception, including one from a connection that was never opened, is returned as
	 * RESULT_ERROR_IO_COMMUNICATION with the fields left as they were.
	 */
	public int Disconnect()
	{
		 Log.i("USBAdapter", "Disconnecting ...");
		 try
		 {

			if( m_intf != null) {
				m_connection.releaseInterface(m_intf);
			}
			m_connection.close();
			m_device = null;
			m_intf = null;
			m_ep_out = null;
			m_ep_in = null;
		 }
		 catch (Exception re)
		 {
			 SentryLogcatAdapter.e("USBAdapter", "Exception:" + re.toString());
			 return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
		 }
		 Log.i("USBAdapter", "Disconnected");
		 return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_SUCCESS);
	}


	/**
	 * Wraps the byte in a one-element array, so it gets the same framing and return value as Send.
	 */
	public int SendByte( byte byteToWrite) {
		byte[] buffer = { byteToWrite };
		return Send( buffer );
	}


	/**
	 * Returns the number of payload bytes sent, a negative bulkTransfer result, or an error code;
	 * with no connected device the resulting exception is caught and reported as an IO error.
	 */
	public int Send( byte [] byteArrayToWrite){
		try {
			int usbDeviceClass = m_device.getDeviceClass();

			switch( usbDeviceClass) {
				case UsbConstants.USB_CLASS_PER_INTERFACE:
					int res = SendHID( byteArrayToWrite );
					return res;

				case UsbConstants.USB_CLASS_COMM:
					return SendCOM( byteArrayToWrite );

				default:
					return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE);
			}
		}
		catch ( Exception e ) {
			SentryLogcatAdapter.e( "USBAdapter::Send...", "exception: "+e);
			return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
		}

	}


	/**
	 * Splits the data into packets of the OUT endpoint's max size, each starting with a 2-byte
	 * header, so a packet holds at most packetSize-2 payload bytes. Example: packet size 64 and
	 * 100 bytes gives packets with 62 and 38 payload bytes, and the method returns 100. An empty
	 * array sends nothing and returns 0.
	 */
	private int SendHID( byte [] byteArrayToWrite){
		try {
			int transfer = 0;
			int res = 0;
			int fullSize = byteArrayToWrite.length;
			int packetSize = m_ep_out.getMaxPacketSize();

			byte[] sendBuffer = new byte[packetSize];

			while( fullSize>transfer)
			{
				int trans_size = packetSize-2;
				if( trans_size>fullSize-transfer)
					trans_size = fullSize-transfer;

				// 2-byte header: report type, payload size
				sendBuffer[0] = 2;
				sendBuffer[1] = (byte)trans_size;

				System.arraycopy( byteArrayToWrite, transfer, sendBuffer, 2, trans_size);

				// Always sends the whole packet buffer with a 1000 ms timeout; a negative result
				// stops the loop and is returned, so the count of bytes already sent is lost.
				res = m_connection.bulkTransfer( m_ep_out, sendBuffer, packetSize, 1000);
				if( res<0)
					return res;

				transfer += trans_size;
			}
			return transfer;   // payload bytes only, the 2-byte header per packet is not counted
		}
		catch( Exception e) {
			SentryLogcatAdapter.e("USBAdapter::SendHID...", "exception: "+e);
			return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
		}
	}


	/**
	 * Sends raw payload in chunks of the endpoint's max packet size with no header, each transfer
	 * sized exactly to its chunk. Example: packet size 64 and 100 bytes go out as 64 then 36
	 * bytes, returning 100. An empty array sends nothing and returns 0.
	 */
	private int SendCOM( byte [] byteArrayToWrite)  {
		try
		{
			int transfer = 0;
			int res = 0;
			int fullSize = byteArrayToWrite.length;
			int packetSize = m_ep_out.getMaxPacketSize();
			byte sendBuffer[] = new byte[packetSize];

			while( fullSize>transfer)
			{
				int trans_size = packetSize;
				if( trans_size > fullSize-transfer)
					trans_size = fullSize-transfer;

				System.arraycopy( byteArrayToWrite, transfer, sendBuffer, 0, trans_size);

				int len=trans_size;
				res = m_connection.bulkTransfer( m_ep_out, sendBuffer, len, 1000);

				if( res<0)
					return res;

				transfer += trans_size;
			}
			return transfer;
		}
		catch(Exception e) {
			SentryLogcatAdapter.e("USBAdapter::SendCOM...", "exception: "+e);
			return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
		}
	}



	/**
	 * Uses the same device class rule as Send; other classes give RESULT_ERROR_NOT_AVAILABLE. A
	 * positive result is the number of bytes now held for GetReceivedData.
	 */
	public int Receive(){
		try
		{
			int deviceClass = m_device.getDeviceClass(); 

			if( deviceClass==UsbConstants.USB_CLASS_PER_INTERFACE)
				return ReceiveHID();
			else
				if( deviceClass==UsbConstants.USB_CLASS_COMM)
					return ReceiveCOM();

		}
		catch (Exception e)
		{
			SentryLogcatAdapter.e("USBAdapter::Receive...", "exception: "+e);
			return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION); 
		} 
		return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE); 
	}


	/**
	 * Makes up to two attempts, each queuing a fresh UsbRequest for one packet on the IN endpoint
	 * and blocking in requestWait. Whichever request completes is closed. If it is not the one
	 * just queued, the loop tries again, and after two such misses an IO error is returned.
	 */
	public int ReceiveHID()
	{
		for(int t=1 ; t<=2 ; t++)
		{
			if( m_ep_in!=null && m_connection!=null)
			{
				int packet_size = m_ep_in.getMaxPacketSize();
				ByteBuffer buffer = ByteBuffer.allocate( packet_size);

				UsbRequest request = new UsbRequest();

				if( request.initialize( m_connection, m_ep_in)==false) {
					SentryLogcatAdapter.e("USBAdapter::ReceiveHID ... ", "<-- UsbRequest initialize error");
					return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
				}

				request.queue( buffer, packet_size);

				UsbRequest completedRequest = m_connection.requestWait();
				if( completedRequest!=null)
					completedRequest.close();

				if( completedRequest==request)
				{
					// byte 1 holds the payload size, payload starts at byte 2
					int size = buffer.get(1);
					
					// Example: a packet starting 2, 5 followed by five data bytes copies bytes 2
					// to 6 into m_recvdData and returns 5; a size of zero or less is returned as
					// is and the previous data stays.
					if(size>0)
					{
						m_recvdData = new byte[size];
						for( int i=0 ; i<size ; i++)
							m_recvdData[i]=buffer.get(i+2);
					}

					return size;
				}
				else
					if( completedRequest==null)
					{
						SentryLogcatAdapter.e("USBAdapter::ReceiveCOM...", "requestWait failed");
						return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
					}
			}
			else
			{
				// device not connected
				return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_CONNECTED);
			}
		}
		return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
	}


	/**
	 * Uses the same two-attempt request loop as ReceiveHID, but the packet has no header: the
	 * buffer position after completion is taken as the byte count. An empty packet, like a foreign
	 * completed request, uses up an attempt, so two of them end in the max-attempts error.
	 */
	public int ReceiveCOM()
	{
		for(int t=1 ; t<=2 ; t++ )
		{
			if( m_ep_in != null && m_connection != null)
			{
				int packet_size = m_ep_in.getMaxPacketSize();
				ByteBuffer buffer = ByteBuffer.allocate(packet_size);

				UsbRequest request = new UsbRequest();
				if( request.initialize(m_connection, m_ep_in) == false) {
					SentryLogcatAdapter.e("USBAdapter::ReceiveCOM ... ", "<-- UsbRequest initialize error");
					return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
				}

				request.queue(buffer, packet_size);

				UsbRequest result = m_connection.requestWait();
				if( result!=null)
					result.close();
				if( result==request)
				{
					int size = buffer.position();

					if( size > 0)
					{
						m_recvdData = new byte[size];
						for( int i=0 ; i<size ; i++)
						{
							m_recvdData[i] = buffer.get(i);
						}
						return size;
					}
				}
				else
				if( result==null)
				{
					SentryLogcatAdapter.e("USBAdapter::ReceiveCOM...", "requestWait failed");
					return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
				}
			}
			else
			{
				// device not connected
				return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_CONNECTED);
			}
		}
		// Error: too many attempts
		SentryLogcatAdapter.e("ReceiveCOM ... ", "<-- max attempts reached");
		return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
	}

	/**
	 * Returns the stored array itself, not a copy, from the last receive that got data; before any
	 * such receive it is the one-byte placeholder.
	 */
	public byte[] GetReceivedData()
	{
		return m_recvdData;
	}
}
