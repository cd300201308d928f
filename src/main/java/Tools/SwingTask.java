package Tools;

/** Aufgabe, die ein Hintergrund-Thread auf dem Swing-Thread ausführen lässt (invokeAndWait) und deren Ergebnis er liest. */
public abstract class SwingTask implements Runnable
{
	public int result;
}
