/*
 * Stand-in for the native engine (library "prlib": libIO, libLoop, libResourceHandle), which is a
 * renderer that cannot be had here. It is a Robolectric shadow of MainGarleRaClass's three static
 * natives and a mailbox, nothing more: a driver posts out-stream messages (what the engine would
 * send), queues the answers for the codes where the app asks the engine to fill a buffer, and reads
 * back every byte[] the app handed to libIO, per code. It draws nothing and decides nothing.
 */
package garlera.engine;

import java.io.FileDescriptor;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import garlera.applications.allmakers.MainGarleRaClass;

@Implements(MainGarleRaClass.class)
public class EngineMailbox extends ShadowActivity {

	private static final ArrayDeque<byte[]> outStream = new ArrayDeque<>();
	private static final Map<Integer, ArrayDeque<Object[]>> answers = new HashMap<>();
	private static final Map<Integer, List<byte[]>> received = new HashMap<>();
	private static final List<int[]> calls = new ArrayList<>();
	private static final List<int[]> handles = new ArrayList<>();
	private static boolean lengthGiven;
	private static int loops;
	private static int lockStatus = 2;

	/** Forgets everything: posted messages, queued answers and what was received. */
	public static synchronized void reset() {
		outStream.clear();
		answers.clear();
		received.clear();
		calls.clear();
		handles.clear();
		lengthGiven = false;
		loops = 0;
		lockStatus = 2;
	}

	/** Sets what the lock status query (libIO 9) answers; 4 is the level the IME text exchange needs. */
	public static synchronized void lockStatus(int status) {
		lockStatus = status;
	}

	/** Posts an out-stream message: the command dword, then the payload. */
	public static synchronized void post(int command, byte[] payload) {
		byte[] message = ByteBuffer.allocate(4 + payload.length).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(command).put(payload).array();
		outStream.add(message);
	}

	/** Queues the answer to the next libIO(code): its return value and the bytes it fills in (or null). */
	public static synchronized void answer(int code, int result, byte[] fill) {
		answers.computeIfAbsent(code, k -> new ArrayDeque<>()).add(new Object[] { result, fill });
	}

	/** Every byte[] the app handed to libIO(code), oldest first (an empty array for null). */
	public static synchronized List<byte[]> received(int code) {
		return new ArrayList<>(received.getOrDefault(code, new ArrayList<>()));
	}

	/** Every libIO call as {code, size}, in order. */
	public static synchronized List<int[]> calls() {
		return new ArrayList<>(calls);
	}

	/** How many times the app ran libLoop. */
	public static synchronized int loops() {
		return loops;
	}

	@Implementation
	protected static synchronized int libIO(int command, int size, byte[] data) {
		calls.add(new int[] { command, size });
		switch (command) {
		case 10:
			return outStream.isEmpty() ? 0 : 1;
		case 9:
			return lockStatus;
		case 5:
			if (outStream.isEmpty())
				return 0;
			byte[] head = outStream.peek();
			if (!lengthGiven) {
				ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).putInt(0, head.length);
				lengthGiven = true;
			} else {
				System.arraycopy(head, 0, data, 0, Math.min(head.length, data.length));
				outStream.poll();
				lengthGiven = false;
			}
			return 1;
		default:
			received.computeIfAbsent(command, k -> new ArrayList<>()).add(data == null ? new byte[0] : data.clone());
			ArrayDeque<Object[]> queue = answers.get(command);
			if (queue == null || queue.isEmpty())
				return 0;
			Object[] next = queue.poll();
			byte[] fill = (byte[]) next[1];
			if (fill != null && data != null)
				System.arraycopy(fill, 0, data, 0, Math.min(fill.length, data.length));
			return (Integer) next[0];
		}
	}

	@Implementation
	protected static synchronized int libLoop(int destWidth, int destHeight, int srcWidth, int srcHeight, int optPaintOnly) {
		loops++;
		return 0;
	}

	/** Every libResourceHandle call as {valid descriptor 1/0, type, offset, length}, in order. */
	public static synchronized List<int[]> handles() {
		return new ArrayList<>(handles);
	}

	@Implementation
	protected static synchronized int libResourceHandle(FileDescriptor resfile, int apktype, int offset, int resId) {
		handles.add(new int[] { resfile != null && resfile.valid() ? 1 : 0, apktype, offset, resId });
		return 0;
	}
}
