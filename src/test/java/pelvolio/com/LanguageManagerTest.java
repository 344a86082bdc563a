/*
 * Checks how the configured language value is resolved on reload. Each row gives the value
 * written, the language and messages file expected, the end of the reload reply, and whether a
 * warning quoting the value is logged. PT_BR and en-gb resolve without a warning, while xx falls
 * back to en-US and warns.
 */
package pelvolio.com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class LanguageManagerTest extends HostTestBase {

    @ParameterizedTest
    @CsvSource({
            "PT_BR, pt-BR, messages_pt_br.yml, 'Idioma: pt-BR (messages_pt_br.yml)', false",
            "en-gb, en-US, messages_en.yml, 'Language: en-US (messages_en.yml)', false",
            "xx, en-US, messages_en.yml, 'Language: en-US (messages_en.yml)', true"})
    void reloadPicksTheLanguageFromItsAliases(String configured, String language, String file,
            String reloadText, boolean warns) throws Exception {
        YamlConfiguration config = yaml("config.yml");
        config.set("language", configured);
        config.save(dataFile("config.yml"));

        List<String> out = run("console: /dkkit reload");
        LanguageManager lm = ((PelvoLio) server.plugin()).getLanguageManager();
        assertEquals(language, lm.getLanguage());
        assertEquals(file, lm.getMessagesFileName());
        // The chosen messages file must be on disk after the reload.
        assertTrue(dataFile(file).isFile());
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[console] ") && l.endsWith(reloadText)), out::toString);
        assertEquals(warns, out.stream().anyMatch(
                l -> l.startsWith("[WARNING] [PelvoLio]") && l.contains("'" + configured + "'")), out::toString);
    }
}
