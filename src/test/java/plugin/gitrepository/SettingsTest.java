/*
 * Tests the settings actions: saving with its first clone, the jspHandler view and edit screen,
 * and testGitRepository. Each test uses its own project id, from 10 to 16, since all classes share
 * one host and database. Failures come from CLOSED_PORT_URL and from an ssh URL on the same port.
 */
package plugin.gitrepository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Locale;
import java.util.Map;

import net.catcloud.plugin.BtsReferenceActivityPlugin;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Settings view, edit screen, save with the initial clone, connection test. */
class SettingsTest extends PluginTestSupport {

  /** Nothing listens on port 9 here. */
  static final String CLOSED_PORT_URL = "git://127.0.0.1:9/demo.git";

  @BeforeAll
  static void start() throws Exception {
    host();
  }

  static String view(int projectId, Locale locale) throws Exception {
    return action("jspHandler", locale, Map.of("projectId", "" + projectId, "projectKey", "DEMO"))
        .getContentAsString();
  }

  @Test
  void saveClonesTheRepositoryAndTheViewShowsIt() throws Exception {
    // "1" means the save was accepted; the clone continues after the save returns.
    assertEquals("1", save(10, "1", GitFixture.url(), ""));
    awaitClone(10);
    String view = view(10, Locale.ENGLISH);
    assertTrue(view.contains("<td id=\"onOff\">ON</td>"));
    assertTrue(view.contains(GitFixture.url()));
    // A clean clone leaves no errors section in the view.
    assertFalse(view.contains("Latest errors"));
  }

  @Test
  void editScreenIsFilledFromTheSetting() throws Exception {
    save(11, "1", GitFixture.url(), "");
    String screen = action("jspHandler/gitSettingScreen", Locale.ENGLISH, Map.of("projectId", "11", "projectKey", "DEMO"))
        .getContentAsString();
    assertTrue(screen.contains("name=\"scmRepoPath\" size=\"60\" value=\"" + GitFixture.url() + "\""));
    assertTrue(screen.contains("name=\"scmUname\" value=\"alice\""));
    assertTrue(screen.contains("<option value=\"1\" selected>"));
    // The hidden svnId field carries the repo_id, which is also the name of the repository's
    // directory.
    assertTrue(screen.contains("name=\"svnId\" value=\"" + repoDirectory(11).getName() + "\""));
  }

  @Test
  void aBadUrlRecordsItsOwnErrorInBothLanguages() throws Exception {
    save(12, "1", CLOSED_PORT_URL, "");
    // Errors are recorded after save returns, so the test polls for them.
    await(() -> errorCount(12) > 0);
    String view = view(12, Locale.ENGLISH);
    assertTrue(view.contains("An unknown error occurred while accessing the repository."), view);
    // The view must show the mapped git error, not the generic system error.
    assertFalse(view.contains("A system error occurred."));
    assertTrue(view(12, Locale.JAPANESE).contains("リポジトリへのアクセス中に不明なエラーが発生しました。"));
  }

  @Test
  void switchingOffDeletesTheCopyAndHidesTheTab() throws Exception {
    save(13, "1", GitFixture.url(), "");
    awaitClone(13);
    // The copy is expected to be gone right after the save returns, with no wait.
    save(13, "0", "", "");
    assertFalse(repoDirectory(13).exists());
    assertTrue(((BtsReferenceActivityPlugin) host.getPlugin()).isHiddenTab(13, 0));
    assertTrue(view(13, Locale.ENGLISH).contains("<td id=\"onOff\">OFF</td>"));
  }

  static String testConnection(String url, String password, Locale locale) throws Exception {
    // Project 14 with svnId 0 is never saved, and the key text is not a valid key; only ssh URLs
    // use it.
    return action("testGitRepository", locale, Map.of("projectId", "14", "svnId", "0", "scmRepoPath", url,
        "scmUname", "alice", "scmPass", password, "scmPivateKey", "not a key", "scmPassPhrase", "")).getContentAsString();
  }

  @Test
  void connectionTestAnswersSuccessOrTheMappedError() throws Exception {
    String success = testConnection(GitFixture.url(), "", Locale.ENGLISH);
    assertTrue(success.contains("\"testResponce\":\"1\"") && success.contains("\"testMsg\":\"Connected to the repository.\""));
    String failure = testConnection(CLOSED_PORT_URL, "", Locale.JAPANESE);
    assertTrue(failure.contains("\"testResponce\":\"0\""));
    assertTrue(failure.contains("接続に失敗しました:リポジトリへのアクセス中に不明なエラーが発生しました。"), failure);
  }

  @Test
  void anSshUrlUsesTheKeyAndLeavesNoKeyFileBehind() throws Exception {
    String answer = testConnection("ssh://git@127.0.0.1:9/demo.git", "", Locale.ENGLISH);
    // The invalid key makes the ssh attempt fail as an authentication error, and the temporary key
    // file for project 14 must be deleted afterwards.
    assertTrue(answer.contains("Connection failed:Authentication failed."), answer);
    assertFalse(new File(workDir.toFile(), "1/14_privatekey.txt").exists());
  }

  @Test
  void anHttpUrlUsesTheUserNameAndPassword() throws Exception {
    assertTrue(testConnection(GitFixture.httpUrl(), "secret", Locale.ENGLISH).contains("\"testResponce\":\"1\""));
    // A wrong password must fail, so the credentials are actually sent.
    assertTrue(testConnection(GitFixture.httpUrl(), "wrong", Locale.ENGLISH).contains("\"testResponce\":\"0\""));
    // Saves with the password and checks that a clone over HTTP completes.
    save(15, "1", GitFixture.httpUrl(), "", "secret");
    awaitClone(15);
  }

  @Test
  void theCloneKeepsTheLatestKeyReadableByItsOwnerAlone() throws Exception {
    // The key is written into the repository directory as <repoId>_privatekey.txt.
    save(16, "1", "ssh://git@127.0.0.1:9/demo.git", "key one");
    File key = new File(repoDirectory(16), repoDirectory(16).getName() + "_privatekey.txt");
    await(() -> contents(key).equals("key one"));
    // Owner read and write only; this check needs a file system with POSIX permissions.
    assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(key.toPath())));
    // The connection fails, so waiting for an error row means the clone attempt has finished
    // before the key changes.
    await(() -> errorCount(16) > 0);
    save(16, "1", "ssh://git@127.0.0.1:9/demo.git", "key two");
    // A second save replaces the file's contents with the new key.
    await(() -> contents(key).equals("key two"));
  }
}
