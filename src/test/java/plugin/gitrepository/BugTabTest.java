/*
 * Drives the bug tab through the initView, loadGitTabBody and getFileComparison actions and checks
 * the HTML or JSON text they return. A single @BeforeAll saves project 20 with the fixture
 * repository and waits for its clone, and the tests then only read it. The other tests use project
 * ids of their own: 21 and 22, which are never saved here, and 23 and 24, which they set up
 * themselves.
 */
package plugin.gitrepository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Bug tab first view, commit history and file comparison. */
class BugTabTest extends PluginTestSupport {

  /**
   * host() starts the plugin only on its first call across all test classes, so this step costs
   * little when another class has already run.
   */
  @BeforeAll
  static void cloneTheRepository() throws Exception {
    host();
    // The setting is enabled with no private key; awaitClone returns once the copy's config
    // records its update time, so every test sees the full history.
    save(20, "1", GitFixture.url(), "");
    awaitClone(20);
  }

  static String body(String bugKey) throws Exception {
    return body(20, bugKey);
  }

  /**
   * bugId is always 5; the bug key passed as filter picks which commits are listed.
   */
  static String body(int projectId, String bugKey) throws Exception {
    return action("loadGitTabBody", Locale.ENGLISH, Map.of("projectId", "" + projectId, "bugId", "5", "filter", bugKey))
        .getContentAsString();
  }

  /**
   * split with limit -1 keeps trailing empty pieces, so the piece count is one more than the
   * matches; "a<tr>b<tr>" splits into "a", "b", "" and gives 2, and an empty text gives 0. part is
   * a regular expression, and the markers passed here contain no metacharacters.
   */
  static int count(String text, String part) {
    return text.split(part, -1).length - 1;
  }

  @Test
  void firstViewBringsTheBodyOrSaysTheSettingIsOff() throws Exception {
    // The bts_id value ends with ":", but the load URL carries DEMO-1 without it.
    String on = action("initView", Locale.ENGLISH, Map.of("projectId", "20", "bugId", "5", "bts_id", "DEMO-1:"))
        .getContentAsString();
    assertTrue(on.contains("/plugin/CATGitPlugin/loadGitTabBody?projectId=20&bugId=5&filter=' + encodeURIComponent('DEMO-1')"), on);
    // Project 21 has no saved setting, so the Japanese off message is expected.
    String off = action("initView", Locale.JAPANESE, Map.of("projectId", "21", "bugId", "5", "bts_id", "DEMO-1"))
        .getContentAsString();
    assertTrue(off.contains("このプロジェクトのGitリポジトリ設定はオフです。"), off);
  }

  @Test
  void bodyListsTheCommitsOfTheKeyWithTheirBranchesAndFiles() throws Exception {
    String body = body("DEMO-2");
    // Two commits name DEMO-2: the feature commit and the merge.
    assertEquals(2, count(body, "<tr class=\"commit\">"), body);
    // Both orders of the branch names are accepted.
    assertTrue(body.contains("<p id=\"branches\">All: feature master</p>") || body.contains("<p id=\"branches\">All: master feature</p>"));
    assertTrue(body.contains("<pre>Merge DEMO-2 feature</pre>") && body.contains("<pre>DEMO-2 feature work</pre>"));
    assertTrue(body.contains("filePath=src/f.txt&amp;fileType=0"));
    // After the merge, the feature commit is reachable from both branches.
    assertTrue(body.contains("<td>feature:master:</td>"));

    String demo1 = body("DEMO-1");
    // Three DEMO-1 commits exist, and "DEMO-10 other work" must not be counted, so DEMO-1 may not
    // match as a prefix of DEMO-10.
    assertEquals(3, count(demo1, "<tr class=\"commit\">"), demo1);
    assertFalse(demo1.contains("DEMO-10"));
    assertTrue(demo1.contains("<td>Update</td>\n<td><a href=\"/plugin/CATGitPlugin/getFileComparison?projectId=20&amp;revisionId="
        + GitFixture.COMMITS.get("DEMO-1 update a, delete gone") + "&amp;filePath=a.txt&amp;fileType=1"));
    assertTrue(demo1.contains("filePath=gone.txt&amp;fileType=2"));
    // Both DEMO-1 commits that touch a.txt and gone.txt report two files.
    assertTrue(demo1.contains("<td>2 files</td>"));

    assertTrue(body("DEMO-99").contains("No commits name this bug."));
    // The topic branch is never merged, yet its DEMO-3 commit is still listed.
    assertEquals(1, count(body("DEMO-3"), "<tr class=\"commit\">"), "the unmerged branch's commit");
  }

  @Test
  void aLockHeldElsewhereIsShownAndTheHistoryStillComes() throws Exception {
    // A second connection locks the project's settings row with select ... for update inside an
    // open transaction. The body then shows the sync message but still lists both DEMO-2 commits
    // from the existing copy. The rollback frees the row, and the next body has no error.
    try (Connection other = DriverManager.getConnection(DB_URL, "catgit", "catgit")) {
      other.setAutoCommit(false);
      other.createStatement().executeQuery("select repo_id from plugin_git_mst_repository_settings where project_id = 20 for update");
      String body = body("DEMO-2");
      assertTrue(body.contains("<p id=\"syncError\">The repository is being synchronized. Please try again later.</p>"), body);
      assertEquals(2, count(body, "<tr class=\"commit\">"));
      other.rollback();
    }
    assertFalse(body("DEMO-2").contains("syncError"));
  }

  @Test
  void aRepositoryThatCannotBeClonedShowsItsSyncError() throws Exception {
    // Project 23 is inserted straight into the table with a URL where nothing listens, so the
    // clone fails and the body shows the mapped error and no commits.
    jdbc.update("insert into plugin_git_mst_repository_settings(project_id, setting_enable, repository_path) values (23, 1, ?)",
        SettingsTest.CLOSED_PORT_URL);
    String body = action("loadGitTabBody", Locale.ENGLISH, Map.of("projectId", "23", "bugId", "5", "filter", "DEMO-1"))
        .getContentAsString();
    assertTrue(body.contains("An unknown error occurred while accessing the repository.</li>"), body);
    assertTrue(body.contains("No commits name this bug."));
  }

  @Test
  void aRepositoryThatComesAfterFailedClonesIsClonedThen() throws Exception {
    // later.git does not exist yet, so clones fail and errors are recorded. After serveCopy, the
    // next body request, made without waiting, already lists the three DEMO-1 commits.
    save(24, "1", GitFixture.url().replace("demo.git", "later.git"), "");
    await(() -> errorCount(24) > 0);
    assertTrue(body(24, "DEMO-1").contains("No commits name this bug."));
    GitFixture.serveCopy("later.git");
    assertEquals(3, count(body(24, "DEMO-1"), "<tr class=\"commit\">"));
  }

  /**
   * The revision is looked up by commit message, and the requestId r7 is expected back in the
   * JSON.
   */
  static String compare(int projectId, String commitMessage, String path, int fileType) throws Exception {
    return action("getFileComparison", Locale.ENGLISH, Map.of("projectId", "" + projectId,
        "revisionId", "" + GitFixture.COMMITS.get(commitMessage), "filePath", path, "fileType", "" + fileType,
        "requestId", "r7")).getContentAsString();
  }

  @Test
  void fileComparisonForEachChangeType() throws Exception {
    String update = compare(20, "DEMO-1 update a, delete gone", "a.txt", 1);
    assertTrue(update.contains("\"oldFileContents\":\"one\\n\"") && update.contains("\"newFileContents\":\"one\\ntwo\\n\""), update);
    // For an update, previousCommitId is the parent commit, where a.txt held "one\n".
    assertTrue(update.contains("\"previousCommitId\":\"" + GitFixture.COMMITS.get("DEMO-1 add the first files") + "\""));
    assertTrue(update.contains("\"requestId\":\"r7\""));

    // For an added file, previousCommitId is "0" and the old contents are empty.
    String added = compare(20, "DEMO-2 feature work", "src/f.txt", 0);
    assertTrue(added.contains("\"previousCommitId\":\"0\"") && added.contains("\"oldFileContents\":\"\"")
        && added.contains("\"newFileContents\":\"feature\\n\""), added);

    String deleted = compare(20, "DEMO-1 update a, delete gone", "gone.txt", 2);
    assertTrue(deleted.contains("\"oldFileContents\":\"bye\\n\"") && deleted.contains("\"newFileContents\":\"\""), deleted);

    // big.txt is MAX_FILE_SIZE + 10 bytes, so it is flagged OVERSIZE and no contents are sent.
    String big = compare(20, "DEMO-1 add a big file", GitFixture.BIG_FILE, 0);
    assertTrue(big.contains("\"validFileFormatFlg\":\"OVERSIZE\"") && big.contains("\"newFileContents\":\"\""));

    // Project 22 has no setting, and the answer is the bare text "0".
    assertEquals("0", compare(22, "DEMO-1 add a big file", GitFixture.BIG_FILE, 0));
  }
}
