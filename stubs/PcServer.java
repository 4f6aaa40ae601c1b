/*
 * Stand-in for the PC-side receiver, which is another program and is not rebuilt here. It prints
 * every line that the app sends on TCP port 23337 instead of moving the pointer, and announces
 * "dqq:<address>" to 238.5.6.7:23336 once a second with TTL 0, so that it never leaves this machine.
 * Run: java stubs/PcServer.java [address]   (address defaults to 127.0.0.1)
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;

public class PcServer {

	public static void main(String[] args) throws Exception {
		byte[] announcement = ("dqq:" + (args.length > 0 ? args[0] : "127.0.0.1")).getBytes();
		Thread announcer = new Thread(() -> {
			try (MulticastSocket socket = new MulticastSocket()) {
				socket.setTimeToLive(0);
				DatagramPacket packet = new DatagramPacket(announcement, announcement.length,
						InetAddress.getByName("238.5.6.7"), 23336);
				while (true) {
					socket.send(packet);
					Thread.sleep(1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		announcer.setDaemon(true);
		announcer.start();

		try (ServerSocket server = new ServerSocket(23337)) {
			while (true) {
				Socket client = server.accept();
				new Thread(() -> {
					try (BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()))) {
						String line;
						while ((line = in.readLine()) != null) {
							System.out.println(line);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}).start();
			}
		}
	}
}
