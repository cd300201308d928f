package links;

/** Fenster, das mit anderen verknüpft werden kann (sie melden sich mit {@link #link}). */
public interface Linkable {

    void link(Linkable listener);
}
