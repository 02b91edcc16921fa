/*
 * Builds one git repository in a temp directory on first use, serves it, and records the id of
 * each commit by its message in COMMITS. url() has to run first: it creates the repository, sets
 * base and starts the git daemon, and serveCopy and httpUrl both rely on that. httpUrl adds an
 * embedded Tomcat over the same directory that accepts one user with Basic authentication. Both
 * servers bind to the loopback address on a free port and are never stopped here.
 */
package plugin.gitrepository;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.http.server.GitServlet;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.transport.Daemon;
import org.eclipse.jgit.transport.DaemonClient;
import org.eclipse.jgit.transport.resolver.FileResolver;

import plugin.gitrepository.util.GitRepositoryPluginConstant;

/**
 * A repository made here and served over git:// by JGit's Daemon on 127.0.0.1, and over http://
 * by JGit's GitServlet, to alice with the password "secret". Its history:
 * master "DEMO-1 add the first files" (a.txt, gone.txt); topic, never merged, "DEMO-3 topic work"
 * (t.txt); feature "DEMO-2 feature work"
 * (src/f.txt); master "DEMO-1 update a, delete gone"; the merge "Merge DEMO-2 feature"; master
 * "DEMO-1 add a big file" (big.txt, over 1 MiB); master "DEMO-10 other work" (other.txt).
 */
final class GitFixture {

  static final String BIG_FILE = "big.txt";

  /** The id of each commit, by its message. */
  static final Map<String, String> COMMITS = new HashMap<>();

  /**
   * Null until the first call, after which each URL is cached for the rest of the run.
   */
  private static String url;
  private static String httpUrl;
  private static Path base;

  private GitFixture() {
  }

  /**
   * Synchronized so that concurrent first calls build and serve the repository only once.
   */
  static synchronized String url() throws Exception {
    if (url == null) {
      base = Files.createTempDirectory("catgit-remote");
      // Commit times start an hour in the past and step forward by 30 s, 60 s, 120 s and so on, so
      // the dates follow the order of the commits.
      long start = System.currentTimeMillis() - 3600_000L;
      try (Git git = Git.init().setDirectory(base.resolve("demo.git").toFile()).call()) {
        commit(git, start, "DEMO-1 add the first files", "a.txt", "one\n", "gone.txt", "bye\n");
        git.checkout().setCreateBranch(true).setName("topic").call();
        commit(git, start + 30_000, "DEMO-3 topic work", "t.txt", "topic\n");
        git.checkout().setName("master").call();
        git.checkout().setCreateBranch(true).setName("feature").call();
        commit(git, start + 60_000, "DEMO-2 feature work", "src/f.txt", "feature\n");
        git.checkout().setName("master").call();
        commit(git, start + 120_000, "DEMO-1 update a, delete gone", "a.txt", "one\ntwo\n", "gone.txt", null);
        // setCommit(false) stages feature's change without committing it; the commit that follows,
        // which has no paths, records it as the merge.
        git.merge().include(git.getRepository().resolve("feature")).setCommit(false).call();
        commit(git, start + 180_000, "Merge DEMO-2 feature");
        // One more than the limit would be enough; ten extra bytes keep the file clearly over
        // MAX_FILE_SIZE.
        commit(git, start + 240_000, "DEMO-1 add a big file", BIG_FILE, "x".repeat(GitRepositoryPluginConstant.MAX_FILE_SIZE + 10));
        commit(git, start + 300_000, "DEMO-10 other work", "other.txt", "other\n");
      }
      // Port 0 lets the system pick a free port; getAddress then reports the port that was
      // actually bound.
      Daemon daemon = new Daemon(new InetSocketAddress("127.0.0.1", 0));
      // exportAll true serves every repository under base without an export marker, so copies
      // added later by serveCopy are served too.
      daemon.setRepositoryResolver(new FileResolver<DaemonClient>(base.toFile(), true));
      daemon.start();
      url = "git://127.0.0.1:" + daemon.getAddress().getPort() + "/demo.git";
    }
    return url;
  }

  /** A bare copy of the repository, served from now on under the given name. */
  static void serveCopy(String name) throws Exception {
    // base is null until url() has run. The copy lands under base, where the daemon already
    // resolves it by name.
    Git.cloneRepository().setURI(base.resolve("demo.git").toUri().toString()).setBare(true)
        .setDirectory(base.resolve(name).toFile()).call().close();
  }

  static synchronized String httpUrl() throws Exception {
    if (httpUrl == null) {
      // Ensures base exists and the repository has been built before the servlet serves it.
      url();
      GitServlet servlet = new GitServlet() {
        private static final long serialVersionUID = 1L;

        @Override
        public void service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
          // The only Authorization header accepted; any other value gets 401 with a Basic
          // challenge, which makes git clients retry with credentials.
          String alice = "Basic " + Base64.getEncoder().encodeToString("alice:secret".getBytes(StandardCharsets.UTF_8));
          if (alice.equals(((HttpServletRequest) request).getHeader("Authorization"))) {
            super.service(request, response);
          } else {
            ((HttpServletResponse) response).setHeader("WWW-Authenticate", "Basic realm=\"git\"");
            ((HttpServletResponse) response).sendError(401);
          }
        }
      };
      servlet.setRepositoryResolver(new FileResolver<HttpServletRequest>(base.toFile(), true));
      Tomcat tomcat = new Tomcat();
      tomcat.setBaseDir(Files.createTempDirectory("catgit-tomcat").toString());
      Connector connector = new Connector();
      // A free port is chosen, and getLocalPort gives its number once Tomcat has started.
      connector.setPort(0);
      connector.setProperty("address", "127.0.0.1");
      tomcat.setConnector(connector);
      Context context = tomcat.addContext("", null);
      Tomcat.addServlet(context, "git", servlet);
      // With the root context, the repository is at /git/demo.git.
      context.addServletMappingDecoded("/git/*", "git");
      tomcat.start();
      httpUrl = "http://127.0.0.1:" + connector.getLocalPort() + "/git/demo.git";
    }
    return httpUrl;
  }

  /** Writes each path with its contents (null deletes it) and commits at the given time. */
  private static void commit(Git git, long time, String message, String... pathsAndContents) throws Exception {
    File top = git.getRepository().getWorkTree();
    // The arguments are path and contents pairs, so an odd count would index past the end.
    for (int i = 0; i < pathsAndContents.length; i += 2) {
      File file = new File(top, pathsAndContents[i]);
      // A null content runs git rm, which removes the path from the index and from the working
      // tree.
      if (pathsAndContents[i + 1] == null) {
        git.rm().addFilepattern(pathsAndContents[i]).call();
      } else {
        // Creates parent folders for nested paths such as src/f.txt.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), pathsAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
        git.add().addFilepattern(pathsAndContents[i]).call();
      }
    }
    // Author and committer are the same person at the given time in UTC, so commit dates do not
    // depend on the machine's zone.
    PersonIdent alice = new PersonIdent("Alice", "alice@example.com", new Date(time), TimeZone.getTimeZone("UTC"));
    // Keyed by message, so messages must differ or a later commit replaces the earlier id.
    COMMITS.put(message, git.commit().setMessage(message).setAuthor(alice).setCommitter(alice).call().getName());
  }
}
