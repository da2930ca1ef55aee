package translation;

/**
 * Speech synthesis through the same service as TextTranslator.
 */
public class TtsEncoder {

    /**
     * Returns the audio of text spoken in lang ("fr" or "ar"), or an empty array when it can't.
     */
    public static byte[] synthesize(String lang, String text) {
        // Same failure rule: no bytes, which AudioQueueManager skips.
        return TextTranslator.request("speak", "lang", lang, "text", text);
    }
}
