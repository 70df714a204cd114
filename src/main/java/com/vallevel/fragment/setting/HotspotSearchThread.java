/*
 * Sends one UDP request and collects the hosts that answer. run opens a socket with a 1.5 s
 * timeout and broadcasts the request to port 8885. It records each reply whose text starts with
 * the expected header until a receive times out or 255 attempts are used. It always ends by
 * passing the found hosts to onSearchResult. Subclasses supply onSearchStart and onSearchResult,
 * and both are called on this thread.
 */
package com.vallevel.fragment.setting;

import android.util.Log;

import com.vallevel.core.EQLApplication;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Set;

public abstract class HotspotSearchThread extends Thread {

	/**
	 * Equality and hash use only the address, so the HashSet holds one entry per replying host.
	 */
	public static class FoundHost {
		String address;

		public FoundHost() {
		}

		public String getAddress() {
			return address;
		}

		// the port is not kept
		public void setPort(int port) {
		}

		public void setAddress(String address) {
			this.address = address;
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof FoundHost) {
				String host = ((FoundHost) o).getAddress();
				return this.address.equals(host);
			} else {
				return super.equals(o);
			}
		}

		@Override
		public int hashCode() {
			return this.address.hashCode();
		}
	}
	
	private static String messageFormat = "$%1$s";
	private static String separator = "_";
	public HotspotSearchThread() {
	}
	
	private DatagramSocket socket;
	
	private Set<FoundHost> foundHosts = new HashSet<FoundHost>();
	
	private boolean recordResponse(DatagramPacket packet) {
		if (packet != null && packet.getAddress() != null) {
			String host = packet.getAddress().getHostAddress();
			int port = packet.getPort();
			// A host that has already replied is ignored, whatever its payload.
			for (FoundHost record : foundHosts) {
				if (record.getAddress().equals(host))
					return false;
			}
			byte[] data = packet.getData();
			int sign = 0;
			int len = packet.getLength();
			// Only the received length is decoded, so bytes left over from a longer earlier reply
			// are not read.
			String msg = new String(data, sign, len);
			// Replies must start with "$11", which is the format "$%1$s" applied to "11".
			String headSign = String.format(messageFormat, "11");
			if (!msg.startsWith(headSign))
				return false;
			FoundHost response = new FoundHost();
			response.setAddress(host);
			response.setPort(port);
			foundHosts.add(response);
			return true;
		}
		return false;
	}

	private byte[] buildMessage(String msgName, int seq) {
		// buildMessage("10", 1) gives "$10" + "_" + 1, which is the bytes of "$10_1".
		return (String.format(messageFormat, msgName) + separator + seq).getBytes();
	}

	public abstract void onSearchStart();

	public abstract void onSearchResult(Set hosts);

	@Override
	public void run() {
		try {
			onSearchStart();
			int DEFAULT_PORT = 8885;
			int MAX_DATA_PACKET_LENGTH = 1024;
			// With MAX_PACKETS set to 1, the outer loop sends exactly one request.
			final int MAX_PACKETS = 1;
			socket = new DatagramSocket();
			socket.setSoTimeout(1500);
			byte[] displayBuffer = new byte[MAX_DATA_PACKET_LENGTH];
			// One request broadcast to port 8885 (the address is a setting, the broadcast address by
			// default); replies arrive on this socket.
			InetAddress serverAddr = InetAddress.getByName(EQLApplication.getInstance().getSharedPreferences("SystemSetting", 0)
					.getString("SystemSetting_SearchAddress", "255.255.255.255"));
			DatagramPacket packet = new DatagramPacket(displayBuffer, displayBuffer.length, serverAddr, DEFAULT_PORT);

			int packetSended = 0;
			while (true) {
				if (packetSended >= MAX_PACKETS) {
					break;
				} else {
					packetSended++;
				}
				Log.d("UDP", "send" + packetSended + "...");
				packet.setData(buildMessage("10", packetSended));
				socket.send(packet);

				// BEGIN SOCKET RECEIVE ACTION

				byte[] bytes = new byte[1024];
				DatagramPacket response = new DatagramPacket(bytes, bytes.length);

				int waitPackets = 255;
				while (waitPackets-- > 0) {
					try {
						Log.d("UDP", "receive" + waitPackets + "...");
						// Resets the packet length to the full buffer; without it, each receive
						// would be capped at the previous reply's length.
						response.setData(bytes);
						socket.receive(response);
						Log.d("UDP", "receive" + waitPackets + "_begin_" + response.getAddress());
						if (response.getLength() > 0) {
							Log.d("UDP", "receive" + waitPackets + "_success");
							recordResponse(response);
						}
					} catch (SocketTimeoutException ex) {
						break;
					}
				}
			}
			Log.d("UDP", "search_finish");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs after success or after an IOException, so each thread reports once and the
			// fragment's wait for all threads still ends.
			onSearchResult(foundHosts);
			if (socket != null) {
				socket.close();
			}
		}
	}
}
