/*
 * Stand-in for the release server, which can't be had here. It listens on loopback only and
 * serves the releases kept as files in a folder: a file named ID.txt is release ID, its text in
 * cp1251 as the reading screen takes it (title~text~stars~...~), and its title is its name in
 * the list.
 *
 * A request is bytes ending in '\0': "getList useragent:UA", or "getRelease release:ID",
 * "size:N", "port:P" and "useragent:UA" parted by '\u0001'. An answer is a two-byte big-endian
 * length, the body, then one byte that ends it.
 *
 * Usage: ReleaseServer PORT FOLDER
 */
package releaseserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

public final class ReleaseServer implements Runnable {

	private static final String CHARSET = "windows-1251";

	private final ServerSocket server;
	private final File folder;

	public ReleaseServer(int port, File folder) throws IOException {
		this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.folder = folder;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket socket = server.accept();
				new Thread() {
					public void run() {
						serve(socket);
					}
				}.start();
			} catch (IOException e) {
				if (!server.isClosed())
					e.printStackTrace();
			}
		}
	}

	private void serve(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			String request;
			while ((request = readRequest(in)) != null) {
				byte[] body = answer(request);
				out.writeShort(body.length);
				out.write(body);
				out.write(0);
				out.flush();
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private static String readRequest(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != 0) {
			if (b < 0)
				return null;
			buf.write(b);
		}
		return buf.toString(CHARSET);
	}

	byte[] answer(String request) throws IOException {
		if (request.startsWith("getList")) {
			int[] ids = releaseIds();
			StringBuffer list = new StringBuffer().append(ids.length).append('~');
			for (int i = 0; i < ids.length; i++)
				list.append(ids[i]).append('~');
			for (int i = 0; i < ids.length; i++) {
				String text = new String(read(ids[i]), CHARSET);
				list.append(text.substring(0, text.indexOf('~'))).append('\n');
			}
			return limit(list.toString().getBytes(CHARSET));
		}
		if (request.startsWith("getRelease")) {
			String[] fields = request.substring("getRelease ".length()).split("\u0001");
			for (int i = 0; i < fields.length; i++) {
				if (fields[i].startsWith("release:")) {
					int id = Integer.parseInt(fields[i].substring("release:".length()).trim());
					if (new File(folder, id + ".txt").isFile())
						return limit(read(id));
				}
			}
		}
		return new byte[0];
	}

	/**
	 * A body longer than the two-byte length can tell is not sent.
	 */
	private static byte[] limit(byte[] body) {
		return body.length > 0xFFFF ? new byte[0] : body;
	}

	private int[] releaseIds() {
		String[] names = folder.list();
		int[] ids = new int[names == null ? 0 : names.length];
		int count = 0;
		for (int i = 0; i < ids.length; i++) {
			if (names[i].matches("[0-9]+\\.txt"))
				ids[count++] = Integer.parseInt(names[i].substring(0, names[i].length() - 4));
		}
		ids = Arrays.copyOf(ids, count);
		Arrays.sort(ids);
		return ids;
	}

	private byte[] read(int id) throws IOException {
		File file = new File(folder, id + ".txt");
		byte[] data = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			int total = 0;
			while (total < data.length) {
				int n = in.read(data, total, data.length - total);
				if (n < 0)
					break;
				total += n;
			}
		} finally {
			in.close();
		}
		return data;
	}

	public static void main(String[] args) throws IOException {
		ReleaseServer server = new ReleaseServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Release server on 127.0.0.1:" + server.getPort() + ", releases from " + args[1]);
		server.run();
	}
}
