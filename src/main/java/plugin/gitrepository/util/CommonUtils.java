/*
 * Stateless static helpers for the Git plugin: string splitting, localized labels, Base64, mapping
 * JGit diff entries onto commit-history DTOs, and managing files on disk. The service layer uses
 * the file helpers to create and remove the temporary SSH key file and to delete a repository's
 * local clone directory, which is laid out as workDir/customerId/repoId/.
 */
package plugin.gitrepository.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.jgit.diff.DiffEntry;

import plugin.gitrepository.dto.GitRepoCommitHistoryFileDto;
import plugin.gitrepository.dto.GitRepoSettingDto;

/**
 * Common helper methods for the Git plugin.
 *
 */
public class CommonUtils {

	public static String substringAfterLast(String str, String separator) {
        // E.g. ("a/b/c.txt", "/") gives "c.txt"; a missing separator or one at the very end (as in
        // "a/b/") gives "".
        int pos = str.lastIndexOf(separator);
        if (pos != -1 && pos != str.length() - separator.length()) {
            return str.substring(pos + separator.length());
        }
        return "";
    }

    public static String substringBeforeLast(String str, String separator) {
        // E.g. ("/work/7/42_privatekey.txt", "/") gives "/work/7"; like substringAfterLast, it
        // returns "" when the separator is absent or trailing.
        int pos = str.lastIndexOf(separator);
        if (pos != -1 && pos != str.length() - separator.length()) {
            return str.substring(0, pos);
        }
        return "";
    }

	public static String getFileLabel(List<GitRepoCommitHistoryFileDto> listRepoCommitHistoryFileDto, Locale locale) {
		// More than one entry uses the plural label; zero or one entry uses the singular.
		if (listRepoCommitHistoryFileDto.size() > 1) {
			return getMessage("plugin.gitTab.filesLabel", locale);
		}
		return getMessage("plugin.gitTab.fileLabel", locale);
	}

	public static String getMessage(String label, Locale locale) {
		// The bundle is loaded on every call; a key missing from it makes getString throw
		// MissingResourceException.
		ResourceBundle bundle = ResourceBundle
				.getBundle("publicResources/gitResourceStrings/messages", locale);
		return bundle.getString(label);
	}

	public static String base64Encode(String token) {
		byte[] encodedBytes = Base64.getEncoder().encode(token.getBytes(Charset.forName("UTF-8")));
		return new String(encodedBytes, Charset.forName("UTF-8"));
	}

	public static String base64Decode(String token) {
		byte[] decodedBytes = Base64.getDecoder().decode(token.getBytes());
		return new String(decodedBytes, Charset.forName("UTF-8"));
	}

	public static void setFileTypeDetails(DiffEntry diff, GitRepoCommitHistoryFileDto repoCommitHistoryFileDto) {
		String fileType = diff.getChangeType().name();
		// Comparison is on the enum name; ADD and MODIFY take the new path.
		if ("ADD".equals(fileType)) {
			repoCommitHistoryFileDto.setChangeType(GitRepositoryPluginConstant.ADD_NEW_FILE);
			repoCommitHistoryFileDto.setDisplayChangeType(GitRepositoryPluginConstant.ADD_NEW_FILE_STRING);
			setFilePathDetails(diff.getNewPath(), repoCommitHistoryFileDto);
		} else if ("MODIFY".equals(fileType)) {
			repoCommitHistoryFileDto.setChangeType(GitRepositoryPluginConstant.UDATE_FILE);
			repoCommitHistoryFileDto.setDisplayChangeType(GitRepositoryPluginConstant.UPDATE_FILE_STRING);
			setFilePathDetails(diff.getNewPath(), repoCommitHistoryFileDto);
		} else {
			// Every other change type, including RENAME and COPY, is recorded as a deletion and
			// described by the old path.
			repoCommitHistoryFileDto.setChangeType(GitRepositoryPluginConstant.DELETE_FILE);
			repoCommitHistoryFileDto.setDisplayChangeType(GitRepositoryPluginConstant.DELETE_FILE_STRING);
			setFilePathDetails(diff.getOldPath(), repoCommitHistoryFileDto);
		}
	}

	public static void setFilePathDetails(String fileNameWithPath, GitRepoCommitHistoryFileDto repoCommitHistoryFileDto) {
		// For a name without "/", e.g. "run.sh", both file name and directory become "run.sh".
		if (fileNameWithPath != null && !fileNameWithPath.equals("")) {
			// file name, e.g. "monitorDemo.sh"
			repoCommitHistoryFileDto
					.setFileName(fileNameWithPath.substring(fileNameWithPath.lastIndexOf("/") + 1));
			// full path, e.g. "tmp/monitorDemo.sh"
			repoCommitHistoryFileDto.setFileFullpath(fileNameWithPath);
			// directory, e.g. "tmp"
			repoCommitHistoryFileDto
					.setPath(fileNameWithPath.lastIndexOf("/") > -1 ?
							fileNameWithPath.substring(0, fileNameWithPath.lastIndexOf("/")) :
							fileNameWithPath);
		} else {
			// Null or empty input clears all three fields, so the DTO never keeps values from an
			// earlier call.
			repoCommitHistoryFileDto.setFileName("");
			repoCommitHistoryFileDto.setFileFullpath("");
			repoCommitHistoryFileDto.setPath("");
		}

	}

	public static void deleteGitRepository(GitRepoSettingDto repoSettingDto, Logger logger)
			throws Exception {
		String directoryName = repoSettingDto.getPluginWorkingDirectory()
				+ "/" + repoSettingDto.getCustomerId()
				+ "/" + repoSettingDto.getRepoId()
				+ "/";
		File directory = new File(directoryName);
		// A missing directory is not an error; the method simply returns.
		if (directory.exists()) {
			boolean deleteFlg = deleteDirectory(directory);
			if (!deleteFlg) {
				// A partial delete aborts the caller; in createGitRepositorySettings this
				// propagates out of the transactional method.
				throw new RuntimeException();
			}
			logger.info("[GitPlugin] Deleted git repository " + directory);
		}
	}

	public static void createPrivateKeyFile(String filePath, String fileData,
			Logger logger) throws IOException {
		// The parent directory is derived by cutting at the last "/", so filePath must contain
		// one.
		String directoryName = substringBeforeLast(filePath, "/");
		File directory = new File(directoryName);
		if (!directory.exists() && !directory.mkdirs()) {
			logger.warn("[GitPlugin] Can not create folder :  " + directoryName);
			throw new RuntimeException("Can not create work folder : " + directoryName);
		}
		File privateKeyFile = new File(filePath);
		// The file is made readable by its owner alone. An existing file gets fileData too, so a
		// changed key replaces the one written before.
		if (!privateKeyFile.exists()) {
			// On file systems without POSIX attributes, the permission argument makes
			// Files.createFile throw UnsupportedOperationException.
			Files.createFile(privateKeyFile.toPath(),
					PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
			logger.info("[GitPlugin] Created SSH private Key file.. " + filePath);
		} else {
			logger.info("[GitPlugin] Private Key file already exists.. " + filePath);
		}
		try (FileWriter writer = new FileWriter(privateKeyFile)) {
			writer.write(fileData);
		}
	}

	public static void deletePrivateKeyFile(String filePath, Logger logger)
			throws IOException {
		File file = new File(filePath);
		if (file.exists()) {
			logger.info("[GitPlugin] Deleting private Key file " + filePath);
			file.delete();
		}
	}

	public static boolean deleteDirectory(File dir) {
		if (dir.isDirectory()) {
			File[] children = dir.listFiles();
			// Children are deleted depth-first, and the first failure returns false immediately,
			// leaving the rest of the tree in place.
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDirectory(children[i]);
				if (!success) {
					return false;
				}
			}
		}
		// Also handles plain files: dir.delete() removes the file itself, and a directory can only
		// be removed once it is empty.
		return dir.delete();
	}

}
