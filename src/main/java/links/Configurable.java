package links;

/** Fenster, das von außen Parameter erhält und schreibgeschützt geschaltet werden kann. */
public interface Configurable {

    void setParameter(String key, Object value);

    void setReadOnly(boolean flag);
}
