package docviewer;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the document viewer server that MinkService relays to (command=documentview).
 * It is another program; this plain replacement speaks the relay's packets on a loopback port:
 * an 11-byte header (packet type, then the decimal body length) and the body. It reads one 'R'
 * request whose body names a document under its folder and answers with 'D' data packets of the
 * document's bytes and a closing 'C' packet, or an 'E' packet when there is no such document.
 * Start: java docviewer.DocumentViewerServer PORT FOLDER (document.server.* point at it).
 */
public class DocumentViewerServer implements Runnable {

	private final ServerSocket server;
	private final File folder;

	public DocumentViewerServer(int port, File folder) throws IOException {
		this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.folder = folder;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			try (Socket soc = server.accept()) {
				serve(soc);
			} catch (IOException e) {
				// closed, or the relay went away: wait for the next one
			}
		}
	}

	private void serve(Socket soc) throws IOException {
		DataInputStream in = new DataInputStream(soc.getInputStream());
		byte[] header = new byte[11];
		in.readFully(header);
		byte[] what = new byte[Integer.parseInt(new String(header, 1, 10, StandardCharsets.US_ASCII).trim())];
		in.readFully(what);
		OutputStream out = soc.getOutputStream();
		File doc = new File(folder, new String(what, StandardCharsets.UTF_8));
		if (header[0] != 'R' || !doc.isFile() || !doc.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
			write(out, 'E', "no such document".getBytes(StandardCharsets.UTF_8), 0, 16);
			return;
		}
		byte[] data = Files.readAllBytes(doc.toPath());
		for (int off = 0; off < data.length; off += 8192) {
			write(out, 'D', data, off, Math.min(8192, data.length - off));
		}
		write(out, 'C', data, 0, 0);
		soc.shutdownOutput();
		while (in.read() >= 0) {
			// the relay answers the close packet and closes its side
		}
	}

	private static void write(OutputStream out, char type, byte[] data, int off, int len) throws IOException {
		byte[] header = new byte[11];
		byte[] text = String.format("%c%d", type, len).getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(text, 0, header, 0, text.length);
		out.write(header);
		out.write(data, off, len);
		out.flush();
	}

	public static void main(String[] args) throws IOException {
		new DocumentViewerServer(Integer.parseInt(args[0]), new File(args[1])).run();
	}
}
