// Stand-in for the recording server (a device): a small server on loopback, of one kind, with one
// user and a list of cameras, that answers the SDK stand-in (com.ralleto.sdk) and streams each
// camera's frames and sound. Start: RecordingServer PORT KIND USER PASSWORD CAMERA...
// KIND is MAINCONSOLE_LIVEVIEWER, CRYSTAL or TITAN; a CAMERA is
// name,centralId,localId,profiles(1 or 0)[,recordingServerCentralId,recordingServerLocalId].
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RecordingServer {
	private final String kind;
	private final String user;
	private final String password;
	private final String[][] cameras;
	private final ServerSocket listener;
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
	private volatile boolean down;

	public static void main(String[] args) throws IOException {
		new RecordingServer(Integer.parseInt(args[0]), args[1], args[2], args[3],
				Arrays.copyOfRange(args, 4, args.length)).start();
	}

	public RecordingServer(int port, String kind, String user, String password, String... cameras) throws IOException {
		this.kind = kind;
		this.user = user;
		this.password = password;
		this.cameras = new String[cameras.length][];
		for (int i = 0; i < cameras.length; i++) {
			this.cameras[i] = (cameras[i] + ",0,0").split(",");
		}
		listener = new ServerSocket();
		listener.setReuseAddress(true);
		listener.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port));
	}

	public int getPort() {
		return listener.getLocalPort();
	}

	public RecordingServer start() {
		new Thread(() -> {
			try {
				while (true) {
					Socket s = listener.accept();
					clients.add(s);
					new Thread(() -> serve(s)).start();
				}
			} catch (IOException e) {
				// closed
			}
		}).start();
		return this;
	}

	public void close() throws IOException {
		listener.close();
		for (Socket s : clients) {
			s.close();
		}
	}

	/** Down, the server drops its sessions and streams and answers no one, on the same port; up, it serves again. */
	public void setDown(boolean down) throws IOException {
		this.down = down;
		if (down) {
			for (Socket s : clients) {
				s.close();
			}
		}
	}

	private void serve(Socket s) {
		try (Socket socket = s) {
			if (down) {
				return;
			}
			String[] request = new DataInputStream(s.getInputStream()).readUTF().split("\t", -1);
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			int n = request.length;
			if (!request[n - 3].equals(kind) || !request[n - 2].equals(user) || !request[n - 1].equals(password)) {
				out.writeUTF("REFUSED");
			} else if (request[0].equals("LOGIN")) {
				out.writeUTF("OK");
				out.writeInt(cameras.length);
				for (String[] c : cameras) {
					out.writeUTF(c[0]);
					out.writeInt(Integer.parseInt(c[1]));
					out.writeInt(Integer.parseInt(c[2]));
					out.writeBoolean(c[3].equals("1"));
					out.writeInt(Integer.parseInt(c[4]));
					out.writeInt(Integer.parseInt(c[5]));
				}
				// the session lasts until the client closes it
				while (s.getInputStream().read() != -1) {
				}
			} else {
				stream(out, Integer.parseInt(request[1]), Integer.parseInt(request[2]), request[3].equals("MINIMUM"));
			}
		} catch (IOException | RuntimeException e) {
			// the client left, or the server was closed
		} finally {
			clients.remove(s);
		}
	}

	/** 10 frames a second, 3 bytes a pixel (blue, green, red), with 100 ms of 16-bit 8 kHz mono sound each. */
	private void stream(DataOutputStream out, int central, int local, boolean minimum) throws IOException {
		out.writeUTF("OK");
		int width = minimum ? 240 : 480, height = minimum ? 180 : 360;
		byte[] frame = new byte[width * height * 3];
		byte[] sound = new byte[1600];
		while (true) {
			// frames follow the clock, so each run and each camera shows a later, different picture
			long count = System.currentTimeMillis() / 100;
			int bar = (int) (count * 4 % width);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int i = (y * width + x) * 3;
					boolean lit = x >= bar && x < bar + 16;
					frame[i] = (byte) (lit ? 255 : central * 60);
					frame[i + 1] = (byte) (lit ? 255 : y * 255 / height);
					frame[i + 2] = (byte) (lit ? 255 : local * 80);
				}
			}
			for (int i = 0; i < sound.length; i += 2) {
				short sample = (short) (8000 * Math.sin((count * 800 + i / 2) * 2 * Math.PI * 440 / 8000));
				sound[i] = (byte) sample;
				sound[i + 1] = (byte) (sample >> 8);
			}
			out.writeBoolean(true);
			out.writeInt(width);
			out.writeInt(height);
			out.writeInt(0);
			out.writeInt(frame.length);
			out.write(frame);
			out.writeBoolean(false);
			out.writeInt(8000);
			out.writeInt(1);
			out.writeInt(16);
			out.writeInt(sound.length);
			out.write(sound);
			out.flush();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
