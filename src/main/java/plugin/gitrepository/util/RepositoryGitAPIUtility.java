/*
 * Keeps a local bare copy of a remote Git repository current through JGit, reads commit history,
 * file contents and parent ids from it, and turns failures into error records with English and
 * Japanese messages. setupGitBareInitialization clones when the target folder holds no repository;
 * otherwise it opens the folder and fetches only once enough minutes have passed since the time
 * stamp that writeGitConfigFile stores in the repository config after each clone or fetch. Clone
 * and fetch both get their credentials from getTransportConfigCallback, which uses getSSHSession's
 * key-file identity for SSH and user name and password for every other transport.
 * getCommitHistoryRecords walks the newest commit and every branch head through the
 * setSearchCriteria filter, building one DTO per commit with its branches and changed files.
 * convErrorMessage maps exception text to an error id, and setSynchErrors fills in the messages
 * for that id.
 */
package plugin.gitrepository.util;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.eclipse.jgit.api.CloneCommand;
import org.eclipse.jgit.api.FetchCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.TransportConfigCallback;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.DiffFormatter;
import org.eclipse.jgit.diff.RawTextComparator;
import org.eclipse.jgit.errors.StopWalkException;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.RepositoryCache;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.revplot.PlotCommit;
import org.eclipse.jgit.revplot.PlotCommitList;
import org.eclipse.jgit.revplot.PlotLane;
import org.eclipse.jgit.revplot.PlotWalk;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.RevWalkUtils;
import org.eclipse.jgit.revwalk.filter.RevFilter;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.transport.JschConfigSessionFactory;
import org.eclipse.jgit.transport.OpenSshConfig;
import org.eclipse.jgit.transport.SshSessionFactory;
import org.eclipse.jgit.transport.SshTransport;
import org.eclipse.jgit.transport.TagOpt;
import org.eclipse.jgit.transport.Transport;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.eclipse.jgit.treewalk.AbstractTreeIterator;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.eclipse.jgit.treewalk.EmptyTreeIterator;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.PathFilter;
import org.eclipse.jgit.util.FS;

import plugin.gitrepository.dto.GitRepoCommitHistoryDto;
import plugin.gitrepository.dto.GitRepoCommitHistoryFileDto;
import plugin.gitrepository.dto.GitRepoSettingDto;
import plugin.gitrepository.dto.GitRepoSyncErrorDto;

/**
 * All methods are static and take the repository, settings, logger and locale as arguments, so the
 * class keeps no per-repository state of its own.
 */
public class RepositoryGitAPIUtility {
	private static String DEFAULT_BRANCH = "master";
	/**
	 * Used to keep only local branch refs when collecting the branches that reach a commit.
	 */
	private static String PREFIX_REF_HEADS = "refs/heads/";

	/**
	 * Returns null when the clone fails, and the opened repository when a later fetch or config
	 * step fails; in both cases the error DTO is filled, so callers must check it and not only the
	 * returned value.
	 */
	public static Git setupGitBareInitialization(GitRepoSettingDto gitRepoSettingDto,
			GitRepoSyncErrorDto gitRepoSynchErrorDto, Logger logger, Locale locale) {
		logger.info("[GitPlugin] project=" + gitRepoSettingDto.getProjectId()
						+ " Clone/Fetch repository data start. ready to flag....");
		long t1 = System.currentTimeMillis();
		logger.info("[GitPlugin] project=" + gitRepoSettingDto.getProjectId()
						+ " Clone/Fetch repository data start. got sync flag. time="
						+ (System.currentTimeMillis() - t1) + "[ms]");

		// instance of Git command with bare repository
		Git git = null;
		
		// Must use the same pattern as writeGitConfigFile, because the time stamp parsed here is
		// the one that method writes.
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss");
		// run job
		try {
			// The clone goes to working directory / customer id / repository id / the part of the
			// repository path after its last slash, so each setting gets its own folder.
			String directoryName = gitRepoSettingDto.getPluginWorkingDirectory()
												+ "/" + gitRepoSettingDto.getCustomerId() + "/"
												+ gitRepoSettingDto.getRepoId() + "/"
												+ CommonUtils.substringAfterLast(gitRepoSettingDto.getRepositoryPath(), "/");
			File directory = new File(directoryName);
			// A missing folder, or one that a failed clone left without a repository, takes the
			// clone path; an existing repository takes the fetch path.
			if (!RepositoryCache.FileKey.isGitRepository(directory, FS.DETECTED)) {
				// initial fetch, or a failed one left the directory empty. Copy repository to local.
				logger.info("[GitPlugin] Cloning starts.. from "
								+ gitRepoSettingDto.getRepositoryPath() + " to " + directoryName);
				// mkdir creates only the last path element and its result is not checked; the
				// clone then writes into this folder.
				directory.mkdir();
				CloneCommand cloneCommand = Git.cloneRepository();
				cloneCommand.setURI(gitRepoSettingDto.getRepositoryPath());
				cloneCommand.setDirectory(directory);
				// A bare clone has no working tree; history, trees and files are read later
				// straight from the object store.
				cloneCommand.setBare(true);
				cloneCommand.setCloneAllBranches(true);

				// if repository type is private repository, read private key
				if (!gitRepoSettingDto.getRepositoryPath().startsWith("git://")) {
					// The key file sits in the repository id folder, beside the clone folder and
					// not inside it.
					final String privateKeyFilePath = gitRepoSettingDto
							.getPluginWorkingDirectory()
							+ "/"
							+ gitRepoSettingDto.getCustomerId()
							+ "/"
							+ gitRepoSettingDto.getRepoId()
							+ "/"
							+ gitRepoSettingDto.getRepoId()
							+ "_privatekey.txt";

					// The key is written to disk before the callback is built, because the SSH
					// identity is loaded from this path when the transport opens.
					CommonUtils.createPrivateKeyFile(
							privateKeyFilePath,
							gitRepoSettingDto.getRepoPrivateKeyString(), logger);

					cloneCommand.setTransportConfigCallback(getTransportConfigCallback(
							gitRepoSettingDto, privateKeyFilePath, logger));

					logger.info("[GitPlugin] Set private key file time="
							+ (System.currentTimeMillis() - t1) + "[ms]");
				}
				// Any exception from the clone goes to the outer catch with git still null.
				git = cloneCommand.call();

				// write last updated date to git config file
				writeGitConfigFile(gitRepoSettingDto, git, logger);

				logger.info("[GitPlugin] Cloning finished.. from "
						+ gitRepoSettingDto.getRepositoryPath() + " to "
						+ directoryName + " time=" + (System.currentTimeMillis() - t1) + "[ms]");
			} else {
				// setup first of all
				FileRepositoryBuilder repositoryBuilder = new FileRepositoryBuilder();
				// With setMustExist the build throws if the folder is not a repository, and that
				// exception also reaches the outer catch.
				repositoryBuilder.setMustExist(true);
				repositoryBuilder.setGitDir(directory);
				Repository repo = repositoryBuilder.build();
				git = new Git(repo);

				// Wait the configured time interval then only fetch operation will performed
				long diffInMinutes = 0;
				// Any failure reading the stamp, such as a missing config entry that makes parse
				// fail, sets the elapsed time to the full interval so a fetch is forced.
				try{
					StoredConfig config = repo.getConfig();
					String fetchLastUpdatedTime = config.getString(GitRepositoryPluginConstant.CONFIG_SECTION, null, GitRepositoryPluginConstant.CONFIG_PARAMETER_NAME);
					Date lastFetchUpdateDate = format.parse(fetchLastUpdatedTime);
					long diff = new Date().getTime()
							- lastFetchUpdateDate.getTime();
					// toMinutes truncates: 119,999 ms since the last stamp counts as 1 minute.
					diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);
				}catch(Exception e){
					diffInMinutes = GitRepositoryPluginConstant.FETCH_OPERATION_INTERVAL_TIME_MIN;
					logger.error("[GitPlugin] Failed : Fetching Git config last Upadet Date " + e.getMessage());
				}
				
				// When fewer minutes have passed, nothing is fetched or written and the opened
				// repository is returned as it is.
				if ( diffInMinutes >= GitRepositoryPluginConstant.FETCH_OPERATION_INTERVAL_TIME_MIN ) {
					// repository already exists. So, do fetch
					logger.info("[GitPlugin] Fetching operation starts.. In "
							+ directoryName);

					FetchCommand fetch = git.fetch();
					// The clone stored the source URL under the remote name origin, so the fetch
					// goes back to the same place.
					fetch.setRemote("origin");
					fetch.setTagOpt(TagOpt.FETCH_TAGS);

					// if repository type is private repository, read private key
					if (!gitRepoSettingDto.getRepositoryPath().startsWith("git://")) {
						final String privateKeyFilePath = gitRepoSettingDto
								.getPluginWorkingDirectory()
								+ "/"
								+ gitRepoSettingDto.getCustomerId()
								+ "/"
								+ gitRepoSettingDto.getRepoId()
								+ "/"
								+ gitRepoSettingDto.getRepoId()
								+ "_privatekey.txt";

						CommonUtils.createPrivateKeyFile(privateKeyFilePath,
								gitRepoSettingDto.getRepoPrivateKeyString(), logger);

						fetch.setTransportConfigCallback(getTransportConfigCallback(
								gitRepoSettingDto, privateKeyFilePath, logger));

						logger.info("[GitPlugin] Set private key file time="
								+ (System.currentTimeMillis() - t1) + "[ms]");
					}

					// Asks for full rather than thin packs, removes local refs deleted on the
					// remote, and skips checking the received objects.
					fetch.setThin(false);
					fetch.setRemoveDeletedRefs(true);
					fetch.setCheckFetchedObjects(false);
					fetch.call();
					// write last updated date to git config file
			                writeGitConfigFile(gitRepoSettingDto, git, logger);
					logger.info("[GitPlugin] Fetching operation finished.. In "
							+ directoryName+ " time=" + (System.currentTimeMillis() - t1) + "[ms]");

				}
			}
		} catch (Exception ex) {
			// The repository id comes from the settings; only the error id of the DTO that
			// convErrorMessage builds is used, and its repository id of 0 is dropped.
			setSynchErrors(gitRepoSynchErrorDto, gitRepoSettingDto.getRepoId(), convErrorMessage(ex, locale).getErrorId(), locale);
			logger.warn("[GitPlugin] Exception caught while cloning/fetching "
					+ ex.getMessage(), ex);
			return git;
		}

		logger.info("[GitPlugin] project=" + gitRepoSettingDto.getProjectId()
				+ " Finished: Clone/Fetch repository data, time="
				+ (System.currentTimeMillis() - t1) + "[ms]");
		return git;
	}
	
	/**
	 * Stores the current time in the repository's own config under the plugin's section, which
	 * setupGitBareInitialization reads to decide whether a fetch is due.
	 */
	public static void writeGitConfigFile(GitRepoSettingDto gitRepoSettingDto, Git gitObj, Logger logger) {
		logger.info("[GitPlugin] Start : Writing updated date to git repository config file with Repo Id "+ gitRepoSettingDto.getRepoId());
		StoredConfig config = gitObj.getRepository().getConfig();
		// The time uses the default time zone; parsing it back in setupGitBareInitialization uses
		// the same zone, so the elapsed minutes line up.
		config.setString(GitRepositoryPluginConstant.CONFIG_SECTION, null, GitRepositoryPluginConstant.CONFIG_PARAMETER_NAME,  new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Calendar.getInstance().getTime()));
		try {
			// A failed save is only logged, so the next call sees the older stamp, or none, and
			// fetches again.
			config.save();
		}catch(Exception e ) {
			logger.error("[GitPlugin] Failed  : Writing updated date to git repository config file with Repo Id "+ gitRepoSettingDto.getRepoId());
		}
		logger.info("[GitPlugin] Finished : Writing updated date to git repository config file with Repo Id "+ gitRepoSettingDto.getRepoId());
	}

	/**
	 * Sets up the transport of a clone, fetch or ls-remote: SSH with the private key file, every
	 * other transport with the setting's user name and password.
	 */
	public static TransportConfigCallback getTransportConfigCallback(
			final GitRepoSettingDto gitSettingDto,
			final String privateKeyFilePath, final Logger logger) {
		// JGit calls configure for each transport it opens during the clone or fetch.
		return new TransportConfigCallback() {
			@Override
			public void configure(Transport transport) {
				if (!(transport instanceof SshTransport)) {
					transport.setCredentialsProvider(new UsernamePasswordCredentialsProvider(
							gitSettingDto.getRepoUserName(), gitSettingDto.getRepoPassword()));
					return;
				}
				SshTransport sshTransport = (SshTransport) transport;
				sshTransport.setSshSessionFactory(getSSHSession(gitSettingDto,
						privateKeyFilePath, logger));
			}
		};
	}

	/**
	 * connect to GIT by SSH
	 * 
	 * @param gitSettingDto
	 * @param privateKeyFilePath
	 * @param logger
	 * @return {@link SshSessionFactory}
	 */
	public static SshSessionFactory getSSHSession(
			final GitRepoSettingDto gitSettingDto,
			final String privateKeyFilePath, final Logger logger) {

		// A new factory is built on every call; if building it throws, null is returned and the
		// error is logged.
		SshSessionFactory sshSessionFactory = null;
		try {
			sshSessionFactory = new JschConfigSessionFactory() {
				// Host settings are left as the SSH config supplies them; only the identity is
				// changed below.
				@Override
				protected void configure(OpenSshConfig.Host host, Session session) {
				}

				// Adds the written key file as the identity; the passphrase is passed only when it
				// is non-null and non-empty.
				protected JSch createDefaultJSch(FS fs) throws JSchException {
					JSch defaultJSch = super.createDefaultJSch(fs);
					if(gitSettingDto.getRepoPassPhrase() != null && !gitSettingDto.getRepoPassPhrase().equals("")) {
						defaultJSch.addIdentity(privateKeyFilePath, gitSettingDto
								.getRepoPassPhrase());
					}else {
						defaultJSch.addIdentity(privateKeyFilePath);
					}
					return defaultJSch;
				}
			};
		} catch (Exception ex) {
			logger.error("[GitPlugin] Error in while setting the ssh session. "
					+ ex.getMessage(), ex);
		}

		return sshSessionFactory;
	}

	/**
	 * Get Commit log history data of a repository
	 * 
	 * @param gitObj
	 * @param gitRepoSettingDto
	 * @param listAllBranches
	 * @return {@link List<GitRepoCommitHistoryDto>}
	 */
	public static List<GitRepoCommitHistoryDto> getCommitHistoryRecords(
			Git gitObj, GitRepoSettingDto gitRepoSettingDto,
			Set<String> listAllBranches, String searchText, Locale locale, Logger logger) {
		// Timings in the log messages are measured from this point.
		long t1 = System.currentTimeMillis();
		logger.info("[GitPlugin] project="
				+ gitRepoSettingDto.getProjectId()
				+ " Starts : Getting Commit History, time="
				+ (System.currentTimeMillis() - t1) + "[ms]");

		// list Repository commit history dto
		List<GitRepoCommitHistoryDto> listRepoCommitHistoryDto = new ArrayList<GitRepoCommitHistoryDto>();

		// try-with-resources closes the walk; the Git object stays open for the caller.
		try (PlotWalk walk = new PlotWalk(gitObj.getRepository())) {
			Repository repository = gitObj.getRepository();
			// Lists local branches, the refs under refs/heads that the bare clone and fetch keep.
			List<Ref> branches = gitObj.branchList().call();
			// log().all() starts from every ref and yields commits newest first, so the first one
			// is taken as the head commit.
			Iterable<RevCommit> logCommits = gitObj.log().all().call();
			// A repository without commits makes next() throw, and the outer catch then returns an
			// empty list.
			ObjectId headCommit = logCommits.iterator().next().getId();

			// getting all head branch commit history with date on descending
			// order
			walk.markStart(walk.parseCommit(headCommit));
			// and at the head of every branch, for the commits that the newest one does not reach
			for (Ref branch : branches) {
				// Starting from each branch head as well covers commits that the newest commit
				// does not reach.
				walk.markStart(walk.parseCommit(branch.getObjectId()));
			}
			// The set ignores duplicates, so repeated calls with the same set keep a single "All".
			listAllBranches.add("All");

			// only commits whose message matches the search text
			walk.setRevFilter(setSearchCriteria(searchText));

			// use to plot commit
			PlotCommitList<PlotLane> list = new PlotCommitList<PlotLane>();

			// The plot list pulls its commits from the walk, so the search filter already limits
			// what it holds.
			list.source(walk);
			// Filling to Integer.MAX_VALUE loads every matching commit before the loop starts.
			list.fillTo(Integer.MAX_VALUE);

			Iterator<PlotCommit<PlotLane>> revIterator = list.iterator();

			// setting commit history data in list repository commit history dto
			while (revIterator.hasNext()) {
				// lookupCommit returns the walk's own object for the id; the cast holds because a
				// PlotWalk creates PlotCommit objects.
				PlotCommit<PlotLane> commit = (PlotCommit<PlotLane>) walk.lookupCommit(revIterator
						.next());

				GitRepoCommitHistoryDto repoCommitHistoryDto = new GitRepoCommitHistoryDto();
				repoCommitHistoryDto.setRevision(commit.getName());
				repoCommitHistoryDto.setAuthor(commit.getAuthorIdent()
						.getName());
				// Commit time is in seconds; multiplying by 1000L keeps the sum in long, since
				// 1,700,000,000 × 1000 exceeds the int range.
				repoCommitHistoryDto.setDate(new Date(commit.getCommitTime() * 1000L));
				repoCommitHistoryDto.setMessage(commit.getFullMessage());
				repoCommitHistoryDto.setDepth(1);

				// Returns the listed branches whose head can reach this commit, that is, the
				// branches that contain it.
				List<Ref> reachableBranches = RevWalkUtils
						.findBranchesReachableFrom(commit, walk, branches);
				String reachBranchs = "";
				for (Ref reachableBranche : reachableBranches) {
					String fullPath = reachableBranche.getName();
					// HEAD and any ref outside refs/heads are skipped, so only branch names are
					// recorded.
					if(fullPath.equals("HEAD")
							|| fullPath.indexOf(PREFIX_REF_HEADS) < 0)
						continue;
					// remove "refs/heads/" from branch name
					String branch = Repository.shortenRefName(fullPath);
					if (!listAllBranches.contains(branch))
						listAllBranches.add(branch);
					// The result is a colon-terminated list, for example "main:dev:".
					reachBranchs += branch + ":";
				}
				repoCommitHistoryDto.setReachableBranchs(reachBranchs);
				// for merge commits also add the branches reachable from each parent
				if(commit.getParentCount() >= 2) {
					List<String> mergeBranchNm = new ArrayList<String>();
					repoCommitHistoryDto.setMergeBranchNm(mergeBranchNm);
					for(RevCommit parent : commit.getParents()) {
						reachableBranches = RevWalkUtils
								.findBranchesReachableFrom(parent, walk, branches);
						for (Ref reachableBranche : reachableBranches) {
							String fullPath = reachableBranche.getName();
							if(fullPath.equals("HEAD")
									|| fullPath.indexOf(PREFIX_REF_HEADS) < 0)
								continue;
							// remove "refs/heads/" from branch name
							String branch = Repository.shortenRefName(fullPath);
							if (!listAllBranches.contains(branch))
								listAllBranches.add(branch);
							// Wrapping with colons matches whole names only: ":feature-dev:" does
							// not contain ":dev:", so dev is still added.
							if ((":" + reachBranchs).contains(":" + branch + ":"))
								continue;
							mergeBranchNm.add(branch);
							reachBranchs += branch + ":";
						}
					}
                                        repoCommitHistoryDto.setReachableBranchs(reachBranchs);

				}

				// Only scan is called on this formatter, so nothing is written to System.out.
				DiffFormatter df = new DiffFormatter(System.out);
				df.setRepository(repository);
				df.setDiffComparator(RawTextComparator.DEFAULT);
				// Rename detection reports a deleted and an added file with similar content as one
				// rename entry.
				df.setDetectRenames(true);
				List<DiffEntry> diffEntries = null;
				try {
					// Diffs against the first parent only; a root commit has none, so getParent(0)
					// throws and the catch compares against an empty tree, listing every file as
					// added.
					RevCommit parent = walk.parseCommit(commit.getParent(0)
							.getId());
					diffEntries = df.scan(parent.getTree(), commit.getTree());
				} catch (Exception e) {
					AbstractTreeIterator oldTreeIter = new EmptyTreeIterator();
					try (ObjectReader reader = repository.newObjectReader()) {
						AbstractTreeIterator newTreeIter = new CanonicalTreeParser(
								null, reader, commit.getTree());
						diffEntries = df.scan(oldTreeIter, newTreeIter);
					}
				}
				df.close();
				List<GitRepoCommitHistoryFileDto> listRepoCommitHistoryFileDto = new ArrayList<GitRepoCommitHistoryFileDto>();
				// Each changed path becomes one file DTO, filled by
				// CommonUtils.setFileTypeDetails.
				for (DiffEntry diff : diffEntries) {
					GitRepoCommitHistoryFileDto repoCommitHistoryFileDto = new GitRepoCommitHistoryFileDto();
					CommonUtils.setFileTypeDetails(diff, repoCommitHistoryFileDto);
					listRepoCommitHistoryFileDto.add(repoCommitHistoryFileDto);
				}

				repoCommitHistoryDto
						.setListRepoCommitFileDto(listRepoCommitHistoryFileDto);
				// The label is the file count plus the word getFileLabel chooses for that list and
				// locale, for example "3 " followed by that word.
				repoCommitHistoryDto.setFileSizeLabel(listRepoCommitHistoryFileDto.size() + " "
						+ CommonUtils.getFileLabel(listRepoCommitHistoryFileDto, locale));
				listRepoCommitHistoryDto.add(repoCommitHistoryDto);
			}
		} catch (Exception e) {
			// An error is logged and the commits gathered so far are still returned.
			logger.error("[GitPlugin] Error in while getting Commit History data. "
					+ e.getMessage(), e);
		}

		logger.info("[GitPlugin] project="
						+ gitRepoSettingDto.getProjectId()
						+ " Finished: Getting Commit History, time="
						+ (System.currentTimeMillis() - t1) + "[ms]");
		return listRepoCommitHistoryDto;
	}

	/**
	 * Builds a RevFilter that keeps commits whose full message contains the search text.
	 */
	public static RevFilter setSearchCriteria(final String searchText) {
		RevFilter filter = new RevFilter() {

			@Override
			public boolean include(RevWalk walker, RevCommit commit)
					throws StopWalkException, IOException {
				// regex for matching the search text in the commit message, not followed by a digit
				Pattern word = Pattern.compile(searchText + "(\\b|[^0-9]|$)");
				Matcher match = word.matcher(commit.getFullMessage());
				// find searches anywhere in the message, not only from its start.
				if (match.find()) {
					return true;
				}
				return false;
			}

			@Override
			public RevFilter clone() {
				// Returning the same instance is enough because the filter keeps no state apart
				// from the final search text.
				return this;
			}
		};

		return filter;
	}

	/**
	 * get content of a file of a commit
	 * 
	 * @param repository
	 * @param gitFileDto
	 * @param commitId
	 * @param filePath
	 * @param oldFileFlag
	 * @param logger
	 */
	public static void getFileContentsForComparison(Repository repository,
	    GitRepoCommitHistoryFileDto gitFileDto, String commitId, String filePath,
	    boolean oldFileFlag, Logger logger) {

		// File bytes are decoded as UTF-8 into the DTO's text fields.
		final String CHARSET = "UTF-8";
		// a RevWalk allows to walk over commits based on some filtering that is
		// defined; it and the TreeWalk that finds the file are closed on every path
		try (RevWalk revWalk = new RevWalk(repository);
				TreeWalk treeWalk = new TreeWalk(repository)) {
			// resolve accepts any revision string; if it finds nothing, the steps that follow fail
			// and the general catch sets FILE_ERROR.
			ObjectId currCommitId = repository.resolve(commitId);

			RevCommit commit = revWalk.parseCommit(currCommitId);

			RevTree tree = commit.getTree();

			// now try to find a specific file
			treeWalk.addTree(tree);
			treeWalk.setRecursive(true);
			// With recursive walking the path filter matches the file at any depth, and the first
			// match is used.
			treeWalk.setFilter(PathFilter.create(filePath));
			// A file missing from this commit raises an exception that the general catch turns
			// into FILE_ERROR.
			if (!treeWalk.next()) {
				throw new IllegalStateException("Did not find expected file "
				    + filePath);
			}

			FileMode fileMode = treeWalk.getFileMode(0);
			// Only regular files are read; executables, symlinks and other modes are marked
			// invalid without loading content.
			if (fileMode.equals(FileMode.REGULAR_FILE)) {
				gitFileDto.setValidFileFormatFlg(GitRepositoryPluginConstant.FILE_FORMAT_VALID);

				// read file to output stream
				ObjectId objectId = treeWalk.getObjectId(0);
				ObjectLoader loader = repository.open(objectId);

				// The stream is capped at MAX_FILE_SIZE; the LimitOverException catch below sets
				// FILE_OVERSIZE instead of storing content.
				LimitedByteArrayOutputStream out = new LimitedByteArrayOutputStream(
				    GitRepositoryPluginConstant.MAX_FILE_SIZE);
				loader.copyTo(out);

				// The flag picks the side of the comparison: false fills the new contents, true
				// the old ones.
				if (oldFileFlag == false) {
					gitFileDto.setNewFileContents(out.toString(CHARSET));
				} else {
					gitFileDto.setOldFileContents(out.toString(CHARSET));
				}

			} else {
				gitFileDto.setValidFileFormatFlg(GitRepositoryPluginConstant.FILE_FORMAT_INVALID);
			}

		} catch (LimitOverException e) {
			// over file size limit
			gitFileDto.setValidFileFormatFlg(GitRepositoryPluginConstant.FILE_OVERSIZE);
		} catch (UnsupportedEncodingException e) {
			// A failed decoding is logged and the file marked invalid, not as an error.
			logger.error(
			    "[GITPlugin] UnsupportedEncoding for diff. commit ID=" + commitId
			        + ", path=" + filePath, e);
			gitFileDto.setValidFileFormatFlg(GitRepositoryPluginConstant.FILE_FORMAT_INVALID);
		} catch (Exception ex) {
			gitFileDto.setValidFileFormatFlg(GitRepositoryPluginConstant.FILE_ERROR);
			logger
			    .error("[GITPlugin] Exception Occur while getting file data. commit ID="
			        + commitId + ", path=" + filePath, ex);
		}
	}

	/**
	 * get parent commit id of a commit id
	 * 
	 * @param repository
	 * @param currentCommitId
	 * @return {@link String}
	 */
	public static String getParentCommitId(Repository repository,
			String currentCommitId) {

		String retStr = null;
		// a RevWalk allows to walk over commits based on some filtering that is
		// defined
		try (RevWalk revWalk = new RevWalk(repository)) {
			ObjectId currCommitId = repository.resolve(currentCommitId);

			RevCommit commit = revWalk.parseCommit(currCommitId);

			// Takes the first parent only; a root commit or an unknown id throws and makes the
			// method return null.
			retStr = commit.getParent(0).getId().getName();
		} catch (Exception ex) {
			return null;
		}
		return retStr;
	}

	/**
	 * Get the title of a file mode
	 * 
	 * @param fileMode
	 * @return {@link String}
	 */
	private static String getFileMode(FileMode fileMode) {
		// Maps the four handled modes to display titles and throws IllegalArgumentException for
		// any other mode.
		if (fileMode.equals(FileMode.EXECUTABLE_FILE)) {
			return "Executable File";
		} else if (fileMode.equals(FileMode.REGULAR_FILE)) {
			return "Normal File";
		} else if (fileMode.equals(FileMode.TREE)) {
			return "Directory";
		} else if (fileMode.equals(FileMode.SYMLINK)) {
			return "Symlink";
		} else {
			throw new IllegalArgumentException("Unknown type of file encountered: "
					+ fileMode);
		}
	}

	/**
	 * Convert an error related to GIT into a sync error.
	 * 
	 * @param ex
	 * @return {@link GitRepoSyncErrorDto}
	 */
	public static GitRepoSyncErrorDto convErrorMessage(Exception ex, Locale locale) {
		// The repository id is left at 0 here; setupGitBareInitialization uses only the error id
		// from this DTO.
		GitRepoSyncErrorDto gitRepoSynchErrorDto = new GitRepoSyncErrorDto();
		// Checks run in order and the first match wins: a message containing both "Auth fail" and
		// "not found." maps to the authentication error.
		if (ex.getMessage() == null) {
			setSynchErrors(gitRepoSynchErrorDto, 0,
					GitRepositoryPluginConstant.GIT_SYNC_ERROR_UNKNOWN, locale);
		} else if (ex.getMessage().contains("Auth fail")
				|| ex.getMessage().contains("invalid privatekey")
				|| ex.getMessage().contains("USERAUTH")) {
			setSynchErrors(gitRepoSynchErrorDto, 0,
					GitRepositoryPluginConstant.GIT_SYNC_ERROR_AUTHFAIL, locale);
		} else if (ex.getMessage().contains("Invalid remote")
				|| ex.getMessage().contains("not found.")) {
			setSynchErrors(gitRepoSynchErrorDto, 0,
					GitRepositoryPluginConstant.GIT_SYNC_ERROR_REPOLOCATION, locale);
		} else if (ex.getMessage().contains("Connection timed out")
				|| ex.getMessage().contains("unknown host")) {
			setSynchErrors(gitRepoSynchErrorDto, 0,
					GitRepositoryPluginConstant.GIT_SYNC_ERROR_CONNECTION_LOST, locale);
		} else if(ex.getMessage().contains("does not appear to be a git repository")){
			setSynchErrors(gitRepoSynchErrorDto, 0,
					GitRepositoryPluginConstant.GIT_SYNC_NOT_GIT_REPO, locale);
		}else {
			setSynchErrors(gitRepoSynchErrorDto, 0,
					GitRepositoryPluginConstant.GIT_SYNC_ERROR_UNKNOWN, locale);
		}
		return gitRepoSynchErrorDto;
	}

	/**
	 * Set Synch Error messages
	 * 
	 * @param gitRepoSynchErrorDto
	 * @param repositoryId
	 * @param errorId
	 */
	public static void setSynchErrors(GitRepoSyncErrorDto gitRepoSynchErrorDto,
			Integer repositoryId, Integer errorId, Locale locale) {
		// Both the English and Japanese messages are filled for every error id, taken from message
		// keys chosen by the id.
		gitRepoSynchErrorDto.setRepoId(repositoryId);
		gitRepoSynchErrorDto.setErrorId(errorId);
		// Any id not listed below, including GIT_SYNC_ERROR_UNKNOWN, gets the unknown-error
		// messages.
		if(errorId.equals(GitRepositoryPluginConstant.GIT_SYNC_ERROR_CONNECTION_LOST)) {
			gitRepoSynchErrorDto.setErrorMsgEn(CommonUtils.getMessage("plugin.git.error.repository.errorConnectionLost",Locale.ENGLISH));
			gitRepoSynchErrorDto.setErrorMsgJa(CommonUtils.getMessage("plugin.git.error.repository.errorConnectionLost",Locale.JAPAN));
		}else if(errorId.equals(GitRepositoryPluginConstant.GIT_SYNC_ERROR_AUTHFAIL)) {
			gitRepoSynchErrorDto.setErrorMsgEn(CommonUtils.getMessage("plugin.git.error.repository.errorAuthFail",Locale.ENGLISH));
			gitRepoSynchErrorDto.setErrorMsgJa(CommonUtils.getMessage("plugin.git.error.repository.errorAuthFail",Locale.JAPAN));
		}else if(errorId.equals(GitRepositoryPluginConstant.GIT_SYNC_ERROR_REPOLOCATION)) {
			gitRepoSynchErrorDto.setErrorMsgEn(CommonUtils.getMessage("plugin.git.error.repository.errorRepoLocation",Locale.ENGLISH));
			gitRepoSynchErrorDto.setErrorMsgJa(CommonUtils.getMessage("plugin.git.error.repository.errorRepoLocation",Locale.JAPAN));
		}else if(errorId.equals(GitRepositoryPluginConstant.GIT_SYNC_NOT_GIT_REPO)) {
			gitRepoSynchErrorDto.setErrorMsgEn(CommonUtils.getMessage("plugin.git.error.repository.notValidRepoLocation",Locale.ENGLISH));
			gitRepoSynchErrorDto.setErrorMsgJa(CommonUtils.getMessage("plugin.git.error.repository.notValidRepoLocation",Locale.JAPAN));
		}else if(errorId.equals(GitRepositoryPluginConstant.GIT_SYNC_ERROR_LOCK_ACQ)) {
			gitRepoSynchErrorDto.setErrorMsgEn(CommonUtils.getMessage("plugin.git.error.repository.errorLockAcquired",Locale.ENGLISH));
			gitRepoSynchErrorDto.setErrorMsgJa(CommonUtils.getMessage("plugin.git.error.repository.errorLockAcquired",Locale.JAPAN));
		}else if(errorId.equals(GitRepositoryPluginConstant.GIT_SYNC_SYSTEM_ERROR)) {
			gitRepoSynchErrorDto.setErrorMsgEn(CommonUtils.getMessage("plugin.git.error.repository.systemError",Locale.ENGLISH));
			gitRepoSynchErrorDto.setErrorMsgJa(CommonUtils.getMessage("plugin.git.error.repository.systemError",Locale.JAPAN));
		}else {
			gitRepoSynchErrorDto.setErrorMsgEn(CommonUtils.getMessage("plugin.git.error.repository.errorUnknown",Locale.ENGLISH));
			gitRepoSynchErrorDto.setErrorMsgJa(CommonUtils.getMessage("plugin.git.error.repository.errorUnknown",Locale.JAPAN));
		}
	}
}
