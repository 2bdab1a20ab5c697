/*
 * Sends one five-byte command through libIO. The buffer holds an opcode byte followed by the value
 * written as a dword at offset 1.
 */
package garlera.applications.allmakers;

final class ServerCommandTask implements Runnable {
    final IdleSessionMonitor owner;
    final int opcode;
    final int value;

    ServerCommandTask(IdleSessionMonitor owner, int opcode, int value) {
        this.owner = owner;
        this.opcode = opcode;
        this.value = value;
    }

    @Override
    public final void run() {
        byte[] buf = new byte[5];
        // Only the low eight bits of opcode are kept, and IdleSessionMonitor passes only 1, 2 or
        // 3.
        buf[0] = (byte) opcode;
        MainGarleRaClass.putDword(buf, 1, value);
        MainGarleRaClass.libIO(7, 0, null);
        // The wait for response 9 follows call 7 and comes before the payload goes out under code
        // 40 with length 5.
        MainGarleRaClass.waitForServerResponse(9, true);
        MainGarleRaClass.libIO(40, 5, buf);
        MainGarleRaClass.libIO(8, 0, null);
    }
}
