/*
 * Delayed task that calls DialogHelper.licenseClient.a with the monitor stored on its owner. The
 * byte constructor argument is ignored and only delegates.
 */
package garlera.applications.allmakers;

final class IdleTimeoutTask implements Runnable {
    final IdleSessionMonitor owner;

    private IdleTimeoutTask(IdleSessionMonitor owner) {
        this.owner = owner;
    }

    IdleTimeoutTask(IdleSessionMonitor owner,byte b) {
        this(owner);
    }

    @Override
    public final void run() {
        DialogHelper.licenseClient.a(owner.monitor);
    }
}
