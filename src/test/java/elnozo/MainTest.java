/*
 * Drives the plug-in by feeding console lines to a StandInServer and comparing the exact text it
 * printed. Each test gets a new temporary folder, and start() joins Alice with pxp.use and
 * pxp.setarena, Bob with pxp.use and Carl with none. run() clears the shared buffer after reading
 * it, so each call returns only what its own lines printed. Time passes only through wait lines.
 */
package elnozo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.bukkit.Bukkit;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

/** Runs the plug-in in the stand-in server, as its console does, and reads what the server printed. */
class MainTest {
  static final String NO_PERMISSION = "§8[x1] §4You do not have permission";
  @TempDir File folder;
  final ByteArrayOutputStream printed = new ByteArrayOutputStream();
  StandInServer server;
  String started;

  @BeforeEach
  void start() throws Exception {
    // Also reached through editConfig, so output left by the earlier server is dropped before the
    // new one enables.
    printed.reset();
    server = new StandInServer(folder, new PrintStream(printed, true, StandardCharsets.UTF_8));
    // Join lines print nothing, so started holds only what enabling the plug-in printed.
    started = run("join Alice pxp.use pxp.setarena", "join Bob pxp.use", "join Carl");
  }

  /**
   * The server prints a failing line as an [error] line instead of throwing, so a failure shows up
   * as unexpected text here.
   */
  String run(String... lines) {
    for (String line : lines) server.run(line);
    String out = printed.toString(StandardCharsets.UTF_8);
    printed.reset();
    return out;
  }

  Path config() { return folder.toPath().resolve("plugins/PxP/config.yml"); }

  /**
   * The second server on the same folder enables the plug-in again, and start() rejoins the
   * players; if from is absent the file stays unchanged.
   */
  void editConfig(String from, String to) throws Exception {
    Files.writeString(config(), Files.readString(config()).replace(from, to));
    start();
  }

  @Test
  void enableWritesConfigOnceAndKeepsEdits() throws Exception {
    assertTrue(started.startsWith("[console] §a§lPlugin Player x Player Enabled!\n[console] §c§lAutor: plugindev\n"));
    // The edited not-found text proves that the second enable kept config.yml rather than
    // rewriting it.
    editConfig("Player not found!", "Nobody here");
    assertEquals("[Alice] §cNobody here\n", run("Alice /x1 Zed"));
  }

  @Test
  void challengeIsBroadcastAndSentToTheChallengedExceptNullLines() {
    assertEquals("[broadcast] §6Alice §echallenged §6Bob §eto a duel!\n[Bob] §6Alice §echallenged you to a duel!\n"
        + "[Bob] §aType /acceptx1 to accept.\n[Bob] §cType /rejectx1 to reject.\n", run("Alice /x1 Bob"));
  }

  @Test
  void challengeErrors() {
    assertEquals("[Alice] §4Error, Correct use: /x1 <player>\n", run("Alice /x1"));
    assertEquals("[console] §8[x1] §4Only players can use this command!\n", run("/x1 Bob"));
    assertEquals("[Alice] §cPlayer not found!\n", run("Alice /x1 Zed"));
    // Lookup ignores case, so alice is Alice herself.
    assertEquals("[Alice] §cYou cannot challenge yourself!\n", run("Alice /x1 alice"));
    assertTrue(run("Carl /x1 Bob").startsWith("[Carl] " + NO_PERMISSION));
    run("Alice /x1 Bob");
    // Bob's counter-challenge is refused while Alice's challenge to him is open.
    assertEquals("[Bob] §cA challenge is already open!\n", run("Bob /x1 Alice"));
  }

  @Test
  void unansweredChallengeTimesOut() {
    run("Alice /x1 Bob");
    assertEquals("", run("wait 29"));
    // Nothing at 29 s and the notice at 30 s: an unanswered challenge ends 30 seconds after it was
    // made, and the next line shows that both players are free again.
    assertEquals("[broadcast] §eThe duel challenge was not answered in time.\n", run("wait 1"));
    assertTrue(run("Bob /x1 Alice").startsWith("[broadcast] §6Bob §echallenged"));
  }

  @Test
  void acceptSendsBothToTheArenaWithAGracePeriod() {
    run("Alice /x1 Bob");
    // Hits between the two duelists are cancelled during the grace period, while Carl, who is
    // outside the duel, can still hit Bob.
    assertTrue(run("Bob /acceptx1", "hit Bob Alice", "hit Carl Bob").startsWith("Bob teleported to 0 64 0\n"
        + "Alice teleported to 0 64 0\n[broadcast] §6Bob §eaccepted the duel against §6Alice§e!\n"
        + "[Bob] §aYou accepted the challenge!\nBob hits Alice: cancelled\nCarl hits Bob: allowed\n"));
    assertTrue(run("wait 9", "hit Alice Bob").endsWith("[Bob] §eFighting starts in §61 §eseconds!\nAlice hits Bob: cancelled\n"));
    // The countdown reaches 0 at 9 + 1 = 10 s after the accept, and only then are hits allowed, so
    // the grace period is 10 seconds.
    assertTrue(run("wait 1", "hit Alice Bob").endsWith("[Bob] §eFighting starts in §60 §eseconds!\nAlice hits Bob: allowed\n"));
    // A hit that is cancelled before the plug-in sees it must stay cancelled, even after the grace
    // period is over.
    EntityDamageByEntityEvent spawnProtected = new EntityDamageByEntityEvent(Bukkit.getPlayer("Alice"), Bukkit.getPlayer("Carl"));
    spawnProtected.setCancelled(true);
    server.callEvent(spawnProtected);
    assertTrue(spawnProtected.isCancelled());
  }

  @Test
  void answersNeedAChallengeToTheAnsweringPlayer() {
    run("join Dan pxp.use");
    for (String answer : new String[] {" /acceptx1", " /rejectx1"}) {
      assertEquals("[Bob] §cThere is no challenge to answer!\n", run("Bob" + answer));
      run("Alice /x1 Bob");
      assertEquals("[Dan] §cYou were not challenged!\n", run("Dan" + answer));
      run("wait 30");
    }
  }

  @Test
  void rejectClearsTheChallenge() {
    run("Alice /x1 Bob");
    assertEquals("[broadcast] §6Bob §erejected the duel against §6Alice§e.\n[Bob] §cYou rejected the challenge.\n", run("Bob /rejectx1"));
    // Silence at 30 s shows that the reject also stopped the timeout.
    assertEquals("", run("wait 30"));
    assertTrue(run("Bob /x1 Alice").startsWith("[broadcast] §6Bob §echallenged"));
  }

  @Test
  void setArenaSavesThePositionForTheNextAccept() throws Exception {
    run("/tp Alice 10 70 -5.5", "Alice /setarena");
    // Block positions are floored, so -5.5 is saved as -6.
    assertTrue(Files.readString(config()).contains("x: 10\ny: 70\nz: -6\n"));
    run("Alice /x1 Bob");
    assertTrue(run("Bob /acceptx1").startsWith("Bob teleported to 10 70 -6\nAlice teleported to 10 70 -6\n"));
    assertTrue(run("Bob /setarena").startsWith("[Bob] " + NO_PERMISSION));
  }

  @Test
  void winnerIsAnnouncedPaidAndSentToSpawn() throws Exception {
    editConfig("ative: false", "ative: true");
    run("Alice /x1 Bob", "Bob /acceptx1", "wait 10");
    // Deaths that are not between the two duelists print nothing.
    assertEquals("", run("kill Carl Bob", "kill Alice Carl"));
    // With the entry ending in 'ative: false' set to true, the loser pays 50.0, which takes the
    // balance to -50.0, and the winner gets 80.0.
    assertTrue(run("kill Alice Bob").startsWith("[broadcast] §6Alice §ewon the duel!\n"
        + "[economy] Bob withdraw 50.0, balance -50.0\n[economy] Alice deposit 80.0, balance 80.0\n"));
    run("wait 2", "kill Alice Bob");
    // Counting 2 + 3 = 5 seconds after the win, the countdown hits 0 and the winner is sent to
    // spawn.
    assertTrue(run("wait 3").endsWith("[Alice] §aYou won! Back to spawn in §60 §aseconds.\nAlice teleported to 0 64 0\n"));
    assertEquals("", run("wait 5"));
    assertTrue(run("Bob /x1 Alice").startsWith("[broadcast] §6Bob §echallenged"));
  }

  @Test
  void quitEndsTheChallengeWhicheverDuelistQuits() {
    run("Alice /x1 Bob", "wait 20");
    // At 20 s the challenge is still open; the player who stays is sent to spawn and the broadcast
    // names the one who quit.
    assertEquals("Alice teleported to 0 64 0\n[broadcast] §6Bob §eleft the duel.\n", run("quit Bob"));
    run("join Bob pxp.use", "Alice /x1 Bob", "wait 20");
    assertEquals("Bob teleported to 0 64 0\n[broadcast] §6Alice §eleft the duel.\n", run("quit Alice"));
    run("join Alice pxp.use", "Alice /x1 Bob", "wait 20", "Bob /acceptx1");
    assertEquals("Bob teleported to 0 64 0\n[broadcast] §6Alice §eleft the duel.\n", run("quit Alice"));
    run("join Alice pxp.use", "Bob /x1 Alice");
    assertTrue(run("Alice /acceptx1").contains("[broadcast] §6Alice §eaccepted"));
  }
}
