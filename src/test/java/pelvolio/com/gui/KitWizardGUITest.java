/*
 * Walks the kit creation wizard's name step: a reply with a space, or one naming an existing kit
 * in any letter case, is refused and the prompt repeats, while a free name opens the 27-slot
 * permission question. After four more clicks the kit manager in memory and kits.yml both hold
 * exactly two kits.
 */
package pelvolio.com.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import pelvolio.com.HostTestBase;
import pelvolio.com.PelvoLio;

class KitWizardGUITest extends HostTestBase {
    private static final String PROMPT = "[admin] Type the name of the new kit in chat (no spaces).";

    @Test
    void nameStepRefusesSpacesAndTakenNamesThenAcceptsAValidOne() {
        run("join admin op", "give admin BREAD 4");
        createKit("admin", "starter");
        run("admin: /dkkit create");

        assertEquals(List.of("[admin] The name cannot contain spaces.", PROMPT), run("admin: My Kit"));
        assertEquals(List.of("[admin] A kit with that name already exists.", PROMPT), run("admin: STARTER"));
        assertTrue(run("admin: second").contains("[admin] sees \"New kit: require permission?\" (27)"));
        // These clicks move through the wizard's later screens until the kit is created.
        run("click admin 15", "click admin 53", "click admin 49", "click admin 11");

        // The cast reaches the kit manager in memory; the kits.yml check below shows the new kit
        // was also written.
        PelvoLio plugin = (PelvoLio) server.plugin();
        assertTrue(plugin.getKitManager().exists("second"));
        assertEquals(2, plugin.getKitManager().all().size());
        assertEquals(2, yaml("kits.yml").getConfigurationSection("kits").getKeys(false).size());
    }
}
