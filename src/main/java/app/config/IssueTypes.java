/*
 * Numeric type codes that tell monitoring issue records apart.
 */
package app.config;

public class IssueTypes {
    public static final short MAIN_THREAD_BLOCK = 1;
    public static final short MEM_LEAK = 2;
}
