/*
 * Routes push-service commands through one process-wide instance of i. The static block fills the
 * string table z, whose entries serve as log tags, message text, action names and bundle keys, and
 * only then creates the lock c, so a() depends on class initialization having finished. The public
 * entry points first run b(Context) once to capture the application context and process flags.
 * They then either start PushService directly through c or queue a j task on cn.jiguang.c.f.d.
 * access$5800 takes an action and a bundle and forwards them to cn.jiguang.c.b.e or Protocol,
 * depending on which z entry the action equals.
 */
package cn.jiguang.c.d;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.c.a_2;
import cn.jiguang.service.Protocol;
import cn.jpush.android.service.PushService;

import java.util.Iterator;

/**
 * Lazily created singleton; its instance fields are set by b(Context) and read by the static
 * dispatch helpers.
 */
public final class i {
    /**
     * Lock used by a(); it is assigned as the very last step of the static block, after z is
     * complete.
     */
    private static Object c;
    /**
     * Table of 23 decoded strings looked up by fixed index, so reordering entries changes which
     * tag, key or action each call site uses.
     */
    static final String[] z;

    static {
        String[] strings = new String[23];
        int index = 0;
        String encoded = "";
        // State -1 means nothing has been stored yet; the default branch below handles it and
        // stores entry 0.
        int state = -1;
        start:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int skipDecode;
            // Input of length 0 or 1 goes straight to the decode step; longer input first reaches
            // the end check at pos 0, which fails and switches to decoding.
            if (length <= 1) {
                skipDecode = 0;
            } else {
                skipDecode = 1;
            }
            while (true) {
                if (skipDecode == 0) {
                    // XOR every character with a five-byte rotating key
                    int keyIndex = pos;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[pos];
                        int key;
                        // The key cycles by position mod 5; for example, the character at position
                        // 7 gives 7 % 5 = 2 and is XORed with 3.
                        switch (keyIndex % 5) {
                            case 0:
                                key = 71;
                                break;
                            case 1:
                                key = 94;
                                break;
                            case 2:
                                key = 3;
                                break;
                            case 3:
                                key = 95;
                                break;
                            default:
                                key = 125;
                                break;
                        }
                        buffer[pos] = (char) (key ^ ch);
                        // Each pass rewrites one character and advances pos by one, then control
                        // returns to the end check before the next character is handled.
                        pos = keyIndex + 1;
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyIndex = pos;
                        pos = length;
                    }
                    skipDecode = 1;
                    continue;
                }
                // Once every character has been rewritten, the buffer becomes the next table
                // entry, interned so that equal strings share the pooled instance.
                if (length <= pos) {
                    String value = new String(chars).intern();
                    // Each state stores into the current index, then moves both index and state
                    // forward by one. For example, state 5 stores z[6] and sets index 7 and state
                    // 6. Every transition resets encoded and restarts the outer loop.
                    switch (state) {
                        case 0:
                            strings[index] = value;
                            index = 2;
                            encoded = "";
                            state = 1;
                            continue start;
                        case 1:
                            strings[index] = value;
                            index = 3;
                            encoded = "";
                            state = 2;
                            continue start;
                        case 2:
                            strings[index] = value;
                            index = 4;
                            encoded = "";
                            state = 3;
                            continue start;
                        case 3:
                            strings[index] = value;
                            index = 5;
                            encoded = "";
                            state = 4;
                            continue start;
                        case 4:
                            strings[index] = value;
                            index = 6;
                            encoded = "";
                            state = 5;
                            continue start;
                        case 5:
                            strings[index] = value;
                            index = 7;
                            encoded = "";
                            state = 6;
                            continue start;
                        case 6:
                            strings[index] = value;
                            index = 8;
                            encoded = "";
                            state = 7;
                            continue start;
                        case 7:
                            strings[index] = value;
                            index = 9;
                            encoded = "";
                            state = 8;
                            continue start;
                        case 8:
                            strings[index] = value;
                            index = 10;
                            encoded = "";
                            state = 9;
                            continue start;
                        case 9:
                            strings[index] = value;
                            index = 11;
                            encoded = "";
                            state = 10;
                            continue start;
                        case 10:
                            strings[index] = value;
                            index = 12;
                            encoded = "";
                            state = 11;
                            continue start;
                        case 11:
                            strings[index] = value;
                            index = 13;
                            encoded = "";
                            state = 12;
                            continue start;
                        case 12:
                            strings[index] = value;
                            index = 14;
                            encoded = "";
                            state = 13;
                            continue start;
                        case 13:
                            strings[index] = value;
                            index = 15;
                            encoded = "";
                            state = 14;
                            continue start;
                        case 14:
                            strings[index] = value;
                            index = 16;
                            encoded = "";
                            state = 15;
                            continue start;
                        case 15:
                            strings[index] = value;
                            index = 17;
                            encoded = "";
                            state = 16;
                            continue start;
                        case 16:
                            strings[index] = value;
                            index = 18;
                            encoded = "";
                            state = 17;
                            continue start;
                        case 17:
                            strings[index] = value;
                            index = 19;
                            encoded = "";
                            state = 18;
                            continue start;
                        case 18:
                            strings[index] = value;
                            index = 20;
                            encoded = "";
                            state = 19;
                            continue start;
                        case 19:
                            strings[index] = value;
                            index = 21;
                            encoded = "";
                            state = 20;
                            continue start;
                        case 20:
                            strings[index] = value;
                            index = 22;
                            encoded = "";
                            state = 21;
                            continue start;
                        case 21:
                            strings[index] = value;
                            // Entry 22 is the last one; z and the lock c are published only here,
                            // which ends the block.
                            z = strings;
                            i.c = new Object();
                            break start;
                        // The first pass (state -1) stores entry 0 and moves to state 0.
                        default:
                            strings[index] = value;
                            index = 1;
                            encoded = "";
                            state = 0;
                            continue start;
                    }
                }
                skipDecode = 0;
            }
        }
    }

    /**
     * Application context, set by the first b(Context) call or by a(Context, String, Bundle) if
     * still null; access$5800 hands it to cn.jiguang.c.b.e.
     */
    Context b_3;
    /**
     * Becomes true once b(Context) has completed and guards the one-time setup.
     */
    private boolean a_3;
    /**
     * Result of cn.jiguang.f.a.p captured at setup and returned by a(Context).
     */
    private boolean e_2;
    /**
     * True only when the current process name equals the package name; it stays false until setup
     * runs.
     */
    boolean g_2;
    /**
     * Holds only when both e_2 and cn.jiguang.f.a.q are true; when it is false, setup calls
     * f.a().a(context).
     */
    private boolean f_2;

    private static i d_3;

    /**
     * Creates the instance under lock c on the first call; every later call returns that same
     * object.
     */
    public static i a() {
        synchronized (c) {
            if (d_3 == null) {
                d_3 = new i();
            }
        }
        return d_3;
    }

    /**
     * Before matching, cn.jiguang.c.b.e receives the stored context. action must be non-null,
     * because the first comparison calls equals on it. An action that matches no entry is only
     * logged through cn.jiguang.d.d.g.
     */
    static void access$5800(i instance, String action, Bundle bundle) {
        cn.jiguang.d.d.c(z[0], z[6] + action + z[1] + bundle);
        cn.jiguang.c.b.e.a().a(instance.b_3);
        if (action.equals(z[11])) {
            // When the shared value cn.jiguang.c.b.g.a_3 is 0, e.f() is called instead of anything
            // else.
            if (cn.jiguang.c.b.g.a_3.get() == 0L) {
                cn.jiguang.c.b.e.a().f();
            }
        } else if (action.equals(z[10])) {
            if (cn.jiguang.c.b.g.a_3.get() == 0L) {
                cn.jiguang.c.b.e.a().f();
            } else {
                // Payload bytes from key z[2] pass through cn.jiguang.c.e.a.a.b.a with mode 1.
                // Protocol.SendData then receives them together with the current g.a_3 value and
                // the int stored under z[4].
                byte[] data = cn.jiguang.c.e.a.a.b.a(bundle.getByteArray(z[2]), 1);
                int sendParam = bundle.getInt(z[4]);
                Protocol.SendData(cn.jiguang.c.b.g.a_3.get(), data, sendParam);
            }
        } else if (z[7].equals(action)) {
            cn.jiguang.c.b.e.a().b(bundle);
        } else if (z[12].equals(action)) {
            cn.jiguang.c.b.e.a().a(bundle);
        } else if (action.equals(z[5])) {
            String str = bundle.getString(z[13]);
            a.a();
            a.a(instance.b_3, str, cn.jiguang.c.b.g.a_3.get(), bundle, cn.jiguang.c.b.e.a().b());
        } else if (action.equals(z[3])) {
            String str = bundle.getString(z[13]);
            cn.jiguang.c.b.e.a().a(str, bundle, a_2.f);
        } else if (action.equals(z[9])) {
            String str = bundle.getString(z[13]);
            cn.jiguang.c.b.e.a().a(str, bundle);
        } else if (action.equals(z[15])) {
            byte[] byteArray = bundle.getByteArray(z[2]);
            int type = bundle.getInt(z[14]);
            String str = bundle.getString(z[13]);
            // The result of e.a() is discarded; the bytes, string and type go to the static e.a
            // overload.
            cn.jiguang.c.b.e.a();
            cn.jiguang.c.b.e.a(byteArray, str, type);
        } else {
            cn.jiguang.d.d.g(z[0], z[8] + action);
        }
    }

    /**
     * Lets other classes start the service through c; the instance argument is not used.
     */
    static boolean access$6700(i instance, Context context, String action, Bundle bundle) {
        return c(context, action, bundle);
    }

    /**
     * Later calls return at once after a_3 is set, so changes in p, q or the process are not
     * re-evaluated.
     */
    private void b(Context context) {
        if (!a_3) {
            b_3 = context.getApplicationContext();
            e_2 = cn.jiguang.f.a.p(context);


            // When p is false, cn.jiguang.c.b.b.a_3 is reset to 0.
            if (!e_2) {
                cn.jiguang.c.b.b.a_3 = 0;
            }
            f_2 = e_2 && cn.jiguang.f.a.q(context);

            if (!f_2) {
                f.a().a(context);
            }

            // Stays empty if no running process has this pid, which makes g_2 false below.
            String processName = "";
            int myPid = android.os.Process.myPid();
            // Walks the processes reported by the system service cast to ActivityManager and stops
            // at the first one whose pid matches this process.
            Iterator it = ((ActivityManager) b_3.getSystemService(z[19])).getRunningAppProcesses().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }

                ActivityManager.RunningAppProcessInfo runningAppProcessInfo = (ActivityManager.RunningAppProcessInfo) it.next();
                if (runningAppProcessInfo.pid == myPid) {
                    processName = runningAppProcessInfo.processName;
                    break;
                }
            }

            String packageName = b_3.getPackageName();
            // Only an exact match counts, so a process name that adds any suffix to the package
            // name sets g_2 to false.
            if (processName == null || packageName == null || !b_3.getPackageName().equals(processName)) {
                g_2 = false;
            } else {
                g_2 = true;
            }

            // Set last, so setup runs again on the next call if any earlier step throws.
            a_3 = true;
        }
    }

    /**
     * Starts PushService with the action and, when the bundle is non-null, its extras. Returns
     * true when startService returned without a SecurityException; that exception is logged and
     * reported as false, while other exceptions propagate.
     */
    static boolean c(Context context, String action, Bundle bundle) {
        boolean started = false;
        try {
            Intent intent = new Intent(context, PushService.class);
            intent.setAction(action);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            context.startService(intent);
            started = true;
        } catch (SecurityException e) {
            cn.jiguang.d.d.h(i.z[0], i.z[16] + e.getMessage());
        }

        return started;
    }

    /**
     * Logs the request, using z[17] for a null bundle, and runs setup. It then queues a j built
     * with flag 1 on cn.jiguang.c.f.d instead of starting the service here.
     */
    public final void a(Context context, String action, Bundle bundle) {
        cn.jiguang.d.d.c(z[0], new StringBuilder().append(z[18]).append(action).append(z[1])
                .append(bundle == null ? z[17] : bundle.toString()).toString());
        b(context);
        // Covers the case where setup already ran earlier but b_3 is still unset.
        if (b_3 == null) {
            b_3 = context.getApplicationContext();
        }
        cn.jiguang.c.f.d.a().a(new j(this, context, action, bundle, 1));
    }

    /**
     * Runs setup if needed and returns the p result captured at that time.
     */
    public final boolean a(Context context) {
        b(context);
        return e_2;
    }

    /**
     * Requires JCoreInterface.init(context, false) to succeed first; if it fails, z[20] is logged
     * and nothing else happens.
     */
    public final void b(Context context, String action, Bundle bundle) {
        cn.jiguang.d.d.c(z[0], new StringBuilder().append(z[22]).append(action).append(z[1])
                .append(bundle == null ? z[17] : bundle.toString()).toString());
        if (!JCoreInterface.init(context, false)) {
            cn.jiguang.d.d.g(z[0], z[20]);
            return;
        }

        b(context);
        if (context == null) {
            cn.jiguang.d.d.g(z[0], z[21]);
        } else {
            // If cn.jiguang.c.b.b.c() is false, the request is queued as a j with flag 0;
            // otherwise the service is started at once and the boolean from c is ignored.
            if (!cn.jiguang.c.b.b.c()) {
                cn.jiguang.c.f.d.a().a(new j(this, context, action, bundle, 0));
            } else {
                c(context, action, bundle);
            }
        }
    }
}
