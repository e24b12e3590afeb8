package bejo.woo.Res;

// Static table of provinces. Each entry is built from "name:code"; the first entry is the
// selection prompt with code -1.
public class City {

    /**
     * The array holds 32 entries: the prompt at index 0 and 31 provinces at indexes 1 to 31. Code
     * that selects by position must skip index 0. Inserting or reordering entries shifts every
     * later index. The prompt's colon sits inside its literal, right before "-1", so it builds the
     * same "name:code" text as the rows that add ":" separately. Every province code is two
     * uppercase letters. The field is public, static and not final, so a reassignment or a
     * replaced element is seen by every reader.
     */
    public static StateEntry[] State =
            {
                    new StateEntry("\u0627\u0633\u062a\u0627\u0646 \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0645\u0627\u06cc\u06cc\u062f:" + "-1"),
                    new StateEntry("\u062a\u0647\u0631\u0627\u0646" + ":" + "TE"),
                    new StateEntry("\u0627\u0635\u0641\u0647\u0627\u0646" + ":" + "IS"),
                    new StateEntry("\u062e\u0648\u0632\u0633\u062a\u0627\u0646" + ":" + "KZ"),
                    new StateEntry("\u0627\u06cc\u0644\u0627\u0645" + ":" + "IL"),
                    new StateEntry("\u0628\u0648\u0634\u0647\u0631" + ":" + "BU"),
                    new StateEntry("\u0627\u0631\u062f\u0628\u06cc\u0644" + ":" + "AR"),
                    new StateEntry("\u06cc\u0632\u062f" + ":" + "YA"),
                    new StateEntry("\u06a9\u0631\u0645\u0627\u0646\u0634\u0627\u0647" + ":" + "BK"),
                    new StateEntry("\u06a9\u0631\u0645\u0627\u0646" + ":" + "KE"),
                    new StateEntry("\u0647\u0645\u062f\u0627\u0646" + ":" + "HD"),
                    new StateEntry("\u0642\u0632\u0648\u06cc\u0646" + ":" + "QZ"),
                    new StateEntry("\u0632\u0646\u062c\u0627\u0646" + ":" + "ZA"),
                    new StateEntry("\u0644\u0631\u0633\u062a\u0627\u0646" + ":" + "LO"),
                    new StateEntry("\u0627\u0644\u0628\u0631\u0632" + ":" + "AL"),
                    new StateEntry("\u0622\u0630\u0631\u0628\u0627\u06cc\u062c\u0627\u0646 \u0634\u0631\u0642\u06cc" + ":" + "AE"),
                    new StateEntry("\u0622\u0630\u0631\u0628\u0627\u06cc\u062c\u0627\u0646 \u063a\u0631\u0628\u06cc" + ":" + "AW"),
                    new StateEntry("\u0686\u0647\u0627\u0631\u0645\u062d\u0627\u0644 \u0648 \u0628\u062e\u062a\u06cc\u0627\u0631\u06cc" + ":" + "CM"),
                    new StateEntry("\u062e\u0631\u0627\u0633\u0627\u0646 \u062c\u0646\u0648\u0628\u06cc" + ":" + "KJ"),
                    new StateEntry("\u062e\u0631\u0627\u0633\u0627\u0646 \u0631\u0636\u0648\u06cc" + ":" + "KV"),
                    new StateEntry("\u062e\u0631\u0627\u0633\u0627\u0646 \u0634\u0645\u0627\u0644\u06cc" + ":" + "KS"),
                    new StateEntry("\u0633\u0645\u0646\u0627\u0646" + ":" + "SM"),
                    new StateEntry("\u0641\u0627\u0631\u0633" + ":" + "FA"),
                    new StateEntry("\u0642\u0645" + ":" + "QM"),
                    new StateEntry("\u06a9\u0631\u062f\u0633\u062a\u0627\u0646" + ":" + "KD"),
                    new StateEntry("\u06a9\u0647\u06af\u06cc\u0644\u0648\u06cc\u06cc\u0647 \u0648 \u0628\u0648\u06cc\u0631\u0627\u062d\u0645\u062f" + ":" + "KB"),
		    new StateEntry("\u06af\u0644\u0633\u062a\u0627\u0646" + ":" + "GO"),
                    new StateEntry("\u06af\u06cc\u0644\u0627\u0646" + ":" + "GI"),
                    new StateEntry("\u0645\u0627\u0632\u0646\u062f\u0631\u0627\u0646" + ":" + "MN"),
                    new StateEntry("\u0645\u0631\u06a9\u0632\u06cc" + ":" + "MK"),
                    new StateEntry("\u0647\u0631\u0645\u0632\u06af\u0627\u0646" + ":" + "HG"),
                    new StateEntry("\u0633\u06cc\u0633\u062a\u0627\u0646 \u0648 \u0628\u0644\u0648\u0686\u0633\u062a\u0627\u0646" + ":" + "SB"),

            };
}
