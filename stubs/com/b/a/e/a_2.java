// Stand-in for an unserved, obfuscated SDK class (com.b.a.e.a_2), probably ads: a singleton whose
// calls do nothing. Names are the ones the callers use.
package com.b.a.e;

public class a_2
{
    private static final a_2 INSTANCE = new a_2();

    /**
     * The singleton.
     */
    public static a_2 a()
    {
        return INSTANCE;
    }

    /**
     * Called with a placement id.
     */
    public void a(String id, Object extra)
    {
    }

    /**
     * Called with a placement id twice and a count.
     */
    public void a(String id, String name, Object extra, int count)
    {
    }
}
