package garlera.applications.filemanager;

/**
 * Which part of the chooser frame is in front: the file lists, or the password form shown over
 * them by showPasswordForm.
 */
public enum FrameState {
	MAIN_MANAGERFRAME,
	PASSWORDFORM
}
