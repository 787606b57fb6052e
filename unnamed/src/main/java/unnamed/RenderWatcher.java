/*
 * Polls an EffectChain's rendering flag every 100 ms and returns once it is false, so a thread
 * that joins it waits until renderToFile has ended; an interrupt is only logged and polling
 * continues.
 */
package unnamed;

public final class RenderWatcher implements Runnable {
    private EffectChain chain = null;

    public RenderWatcher(EffectChain pChain) {
        chain = pChain;
    }

    @Override
    public final void run() {
        while (chain.rendering) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ie) {
            	String str = new PackedText(new long[] {
            			7888124176522108260L,
            			-4501904825532374852L,
            			7751121002708171280L,
            			-4445718181243287055L,
            			8572578457018254409L,
            			3151725142149356955L,
            			-3121322409012118596L,
            	}).toString() + ie;
            	System.out.println(str);
            }
        }
    }
}
