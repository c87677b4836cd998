/*
 * Gives a 16-bit process id, read once at construction from the JVM runtime name, with a hash of
 * that name or a random number as fallbacks.
 */
package net.evsavan.commons.lang.ext;

import java.lang.management.ManagementFactory;
import java.security.SecureRandom;

import net.evsavan.commons.lang.ProcessIdentifier;

/**
 * JSE进程ID
 */
public class JseProcessIdentifier implements ProcessIdentifier {
    
    private final short processId;

    public JseProcessIdentifier() {
        processId = myPid();
    }
    
    @Override
    public short processId() {
        return processId;
    }
    
    /**
     * 取当前进程ID，无法解析时使用名称的哈希值，出错时使用随机数
     * 
     * @return pid
     */
    public static short myPid() {
        int pid;
        try {
            // RuntimeMXBean的名称通常为 pid@hostname
            String name = ManagementFactory.getRuntimeMXBean().getName();
            if (name.contains("@")) {
                // A name like 1234@host yields 1234; a non-numeric prefix throws and is caught
                // below.
                pid = Integer.parseInt(
                        name.substring(0, name.indexOf('@')));
            } else {
                pid = ManagementFactory.getRuntimeMXBean().getName().hashCode();
            }
        } catch (Throwable e) {
            pid = new SecureRandom().nextInt();
        }

        // Only the low 16 bits survive the cast, so ids can collide or go negative; for example
        // 40000 becomes -25536.
        return (short) pid;
    }
    
}
