package bejo.woo.Res;

/**
 * One province or city entry, built from "name:code". The spinner adapters show toString(), the
 * name.
 */
public class StateEntry {

    private String name;
    private String code;

    public StateEntry(String nameCode) {
        int i = nameCode.lastIndexOf(':');
        if (i < 0) {
            name = nameCode;
            code = "";
        } else {
            name = nameCode.substring(0, i);
            code = nameCode.substring(i + 1);
        }
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return name;
    }
}
