package model.company;

/**
 * Mutable key/value pair; the no-argument constructor leaves both fields null.
 */
public final class CompanyValue {

    public CompanyField key;
    public String value;

    public CompanyValue(){

    }

    public CompanyValue(CompanyField key, String value){
        this.key = key;
        // fails early on a null key
        key.name();
        this.value = value;
    }
}
