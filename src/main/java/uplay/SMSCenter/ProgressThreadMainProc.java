/*
 * Unit of work that ProgressThread runs while its dialog shows.
 */
package uplay.SMSCenter;

public interface ProgressThreadMainProc {
    boolean work();
}
