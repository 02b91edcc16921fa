/*
 * Serves the Git repository plugin's web endpoints: the project setting screens, saving and
 * testing a repository setting, and the commit history tab shown on a bug. Every request enters
 * through action, which sets an HTML content type and picks a private handler by the action
 * string. Each handler loads the project's setting through the settings service, fills a Velocity
 * context with request values and localized labels, and merges a template, or returns a JSON
 * string or a flag string. Saving an enabled setting also starts the initial history integration
 * through an async context. The plugin version hooks decide whether a migration is needed and then
 * create the initial tables.
 */
package plugin.gitrepository.controller;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import net.catcloud.plugin.BtsReferenceActivityPlugin;
import net.catcloud.plugin.CATLogger;
import net.catcloud.plugin.Migration;
import net.catcloud.plugin.PluginBase;
import net.catcloud.plugin.PluginContext;
import net.catcloud.plugin.ProjectSettingMenu;
import net.catcloud.plugin.ProjectSettingPlugin;
import net.catcloud.plugin.annotation.CATPlugin;
import net.catcloud.plugin.async.AsyncContext;
import net.catcloud.plugin.async.AsyncContextFactory;
import net.catcloud.plugin.util.SemanticVersion;

import org.apache.log4j.Logger;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import plugin.gitrepository.asyncEntry.GitRepoCommitHistoryAsyncEntryPoint;
import plugin.gitrepository.dto.GitRepoCommitHistoryDto;
import plugin.gitrepository.dto.GitRepoCommitHistoryFileDto;
import plugin.gitrepository.dto.GitRepoSettingDto;
import plugin.gitrepository.dto.GitRepoSyncErrorDto;
import plugin.gitrepository.service.CreateInitialGitTablesService;
import plugin.gitrepository.service.GitRepoCommitHistoryService;
import plugin.gitrepository.service.GitRepoIntegrationErrorService;
import plugin.gitrepository.service.GitRepositorySettingsService;
import plugin.gitrepository.util.CatPluginException;
import plugin.gitrepository.util.CommonUtils;
import plugin.gitrepository.util.GitRepositoryPluginConstant;

/**
 * Plugin entry bean that serves a bug tab, a project setting menu and version migration, with all
 * work delegated to the injected services.
 */
@CATPlugin(name = "CATGitPlugin", version = "1.0.1")
@Component
public class CATGitPlugin extends PluginBase implements BtsReferenceActivityPlugin, ProjectSettingPlugin, Migration {

  /**
   * Renders each screen from templates under the velocity/ path; each handler fetches its template
   * by name and merges it into a StringWriter.
   */
  @Autowired
  private VelocityEngine velocityEngine;

  /**
   * Looks up and saves the per-project repository setting, tests connections and takes the
   * repository lock; most handlers first query it with the project id to decide what to render.
   */
  @Autowired
  private GitRepositorySettingsService gitRepoSettingsService;

  /**
   * Reads stored integration errors for a repository id, shown on the setting screen and the
   * history tab.
   */
  @Autowired
  GitRepoIntegrationErrorService gitRepoIntegrationErrorService;

  @Autowired
  private GitRepoCommitHistoryService gitRepoCommitHistoryService;

  @Autowired
  private CreateInitialGitTablesService createInitialTablesService;

  @Autowired
  private CATLogger catLogger;

  /**
   * Started only from createGitRepoSetting, with an async context built from the request's plugin
   * context, to run the first integration for a newly enabled setting.
   */
  @Autowired
  private GitRepoCommitHistoryAsyncEntryPoint repoCommitHistoryAsyncEntryPoint;

  @Autowired
  private AsyncContextFactory asyncContextFactory;

  @Override
  public String getTabName(Locale locale) {
    return CommonUtils.getMessage("plugin.git.htmlLabel.btsReferenceActivity.pluginTabName", locale);
  }

  @Override
  public boolean isHiddenTab(int projectId, int processId) {
    GitRepoSettingDto gitRepoSettingDto = gitRepoSettingsService.getGitRepositorySetting(projectId);
    if (gitRepoSettingDto != null && gitRepoSettingDto.getSettingEnableFlag().equals(GitRepositoryPluginConstant.SYNC_FLAG_ENABLE)) {
      return false;
    }
    return true;
  }

  /**
   * Only logs the plugin name and parsed version at start-up; no state is prepared here.
   */
  public void init(PluginContext context) {
    SemanticVersion version = new SemanticVersion(context.getPluginVersion());
    catLogger.getLogger().info("# " + context.getPluginName() + "(" + version + ") init.");
  }

  /**
   * Single dispatcher for every plugin request; the content type is set before dispatch, so JSON
   * and flag replies also go out labelled as HTML.
   */
  public String action(PluginContext context) throws Exception {
    context.getResponse().setContentType("text/html; charset=UTF-8");
    String action = context.getAction(); // Called for CatCloud application
    if ("jspHandler".equals(action)) { // Git Setting Tab INIT View
      return gitRepoInitSettingAction(context);
    } else if ("jspHandler/gitSettingScreen".equals(action)) { // Git Setting Edit View
      return gitRepoMainSettingAction(context);
    } else if ("saveGitSetting".equals(action)) {
      return createGitRepoSetting(context);
    } else if ("testGitRepository".equals(action)) {
      return testGitRepoSetting(context);
    } else if ("initView".equals(action)) { // during first load of Git History in BTS
      return initGitRepoBtsTab(context);
    } else if ("loadGitTabBody".equals(action)) { // Git history tab view, after Git setting is enable
      return gitRepoBtsTab(context);
    } else if ("getFileComparison".equals(action)) { // After click of view more button this action is called
      return getFilesForComparison(context);
    } else {
      context.getResponse().setStatus(404);
      return "Unknown action=" + action;
    }
  }

  /**
   * Initial operation of git repository. If git repository setting data exists
   * on database, the same is displayed on screen. If git repository setting
   * data does not exists on database, a default page is displayed for change
   * setting options.
   */
  private String gitRepoInitSettingAction(PluginContext context) throws Exception {
    // Builds the read-only setting view: svnOnOff is 1 with the stored setting and its errors when
    // enabled, otherwise 0; svnErrorMsgList is placed in every path so the template can always
    // iterate it.
    Logger logger = catLogger.getLogger();
    String basePath = context.getPluginContextPath();
    Template template = velocityEngine.getTemplate("velocity/initialGitRepositorySetting.vm");
    VelocityContext vmContext = new VelocityContext();
    Locale locale = context.getLocale();

    vmContext.put("locale", locale);
    vmContext.put("basePath", basePath);
    vmContext.put("pluginContextJson", context.toJson());

    // projectId and projectKey are put only when present in the request
    if (context.getRequest().getParameter("projectId") != null) {
      vmContext.put("projectId", context.getRequest().getParameter("projectId"));
    }

    if (context.getRequest().getParameter("projectKey") != null) {
      vmContext.put("projectKey", context.getRequest().getParameter("projectKey"));
    }
    logger.info("Initial Git Setting view starts project ID :" + context.getRequest().getParameter("projectId"));
    List<GitRepoSyncErrorDto> listGitErrorMsg = new ArrayList<GitRepoSyncErrorDto>();
    // projectId is parsed here no matter whether it was present above; a missing or non-numeric
    // value makes Integer.parseInt throw NumberFormatException before the template is merged.
    GitRepoSettingDto gitRepoSettingDto = gitRepoSettingsService.getGitRepositorySetting(Integer.parseInt(context.getRequest().getParameter("projectId")));
    if (gitRepoSettingDto != null && gitRepoSettingDto.getSettingEnableFlag().equals(GitRepositoryPluginConstant.SYNC_FLAG_ENABLE)) {
      vmContext.put("svnOnOff", 1);
      vmContext.put("svnSettingDto", gitRepoSettingDto);

      // try to get the error messages from database
      try {
        listGitErrorMsg = gitRepoIntegrationErrorService.getGitRepositoryIntegrationErrors(gitRepoSettingDto.getRepoId(),
            locale);

        vmContext.put("svnErrorMsgList", listGitErrorMsg);
      } catch (Exception e) {
        vmContext.put("svnErrorMsgList", listGitErrorMsg);
        e.printStackTrace();
        logger.error(e);
      }
    } else {
      vmContext.put("svnOnOff", 0);
      vmContext.put("svnErrorMsgList", listGitErrorMsg);
    }

    // Labels are resolved for the request locale on every call; the template only reads these
    // keys.
    vmContext.put("settingHeaderLabel", CommonUtils.getMessage("plugin.git.htmlLabel.settingHeaderLabel", locale));

    vmContext.put("onOffLabel", CommonUtils.getMessage("plugin.git.htmlLabel.onOffLabel", locale));
    vmContext.put("repositoryLabel", CommonUtils.getMessage("plugin.git.htmlLabel.repositoryLabel", locale));
    vmContext.put("usernameLabel", CommonUtils.getMessage("plugin.git.htmlLabel.usernameLabel", locale));
    vmContext.put("backToProjectButtonLabel",
        CommonUtils.getMessage("plugin.git.htmlLabel.backToProjectButtonLabel", locale));
    vmContext.put("editButtonLabel", CommonUtils.getMessage("plugin.git.htmlLabel.editButtonLabel", locale));

    vmContext.put("repoSVNName", CommonUtils.getMessage("plugin.git.htmlLabel.repoSelection.svnLabel", locale));
    vmContext.put("repoGitName", CommonUtils.getMessage("plugin.git.htmlLabel.repoSelection.gitLabel", locale));
    vmContext.put("privateKeyLabel", CommonUtils.getMessage("plugin.git.htmlLabel.privateKeyLabel", locale));
    vmContext.put("portNumberLabel", CommonUtils.getMessage("plugin.git.htmlLabel.portNumberLabel", locale));
    vmContext.put("sshPassphraseLabel", CommonUtils.getMessage("plugin.git.htmlLabel.sshPassphraseLabel", locale));
    vmContext.put("optionLabel", CommonUtils.getMessage("plugin.git.htmlLabel.optionLabel", locale));
    vmContext.put("showOptionLabel", CommonUtils.getMessage("plugin.git.htmlLabel.showOptionLabel", locale));
    vmContext.put("labelLatestError",
        CommonUtils.getMessage("plugin.git.initialSettingScreen.label.latestLabel", locale));

    StringWriter writer = new StringWriter();
    template.merge(vmContext, writer);

    return writer.toString();
  }

  /**
   * This will show the edit git setting screen where will be the actual
   * repository setting values and other form elements for edit
   */
  private String gitRepoMainSettingAction(PluginContext context) throws Exception {
    // Edit screen: projectId must be numeric or Integer.valueOf throws NumberFormatException;
    // projectKey is passed through as is, possibly null.
    String basePath = context.getPluginContextPath();
    Integer projectId = Integer.valueOf(context.getRequest().getParameter("projectId"));
    String projectKey = context.getRequest().getParameter("projectKey");
    Template template = velocityEngine.getTemplate("velocity/gitRepositorySettingScreen.vm");
    VelocityContext vmContext = new VelocityContext();
    
    Locale locale = context.getLocale();

    vmContext.put("locale", locale);
    vmContext.put("basePath", basePath);
    vmContext.put("pluginContextJson", context.toJson());
    vmContext.put("projectId", projectId);
    vmContext.put("projectKey", projectKey);
    GitRepoSettingDto gitRepoSettingDto = gitRepoSettingsService
        .getGitRepositorySetting(projectId);

    // Only an enabled setting is handed to the form; a disabled or missing one renders with
    // svnOnOff 0 and no setting object.
    if (gitRepoSettingDto != null && gitRepoSettingDto.getSettingEnableFlag().equals(GitRepositoryPluginConstant.SYNC_FLAG_ENABLE)) {
      vmContext.put("svnOnOff", 1);
      vmContext.put("svnSettingDto", gitRepoSettingDto);
      // Convert dto object to json string for passing to javascript
      ObjectMapper mapperObj = new ObjectMapper();
      try {
        String jsonStr = mapperObj.writeValueAsString(gitRepoSettingDto);
        vmContext.put("svnSettingDtoJSON", jsonStr);
      } catch (IOException e) {
        e.printStackTrace();
      }
    } else {
      vmContext.put("svnOnOff", 0);
    }

    vmContext.put("settingHeaderLabel", CommonUtils.getMessage("plugin.git.htmlLabel.settingHeaderLabel", locale));
    vmContext.put("onOffLabel", CommonUtils.getMessage("plugin.git.htmlLabel.onOffLabel", locale));
    vmContext.put("repositoryLabel", CommonUtils.getMessage("plugin.git.htmlLabel.repositoryLabel", locale));
    vmContext.put("usernameLabel", CommonUtils.getMessage("plugin.git.htmlLabel.usernameLabel", locale));
    vmContext.put("passwordLabel", CommonUtils.getMessage("plugin.git.htmlLabel.passwordLabel", locale));
    vmContext.put("testButtonLabel", CommonUtils.getMessage("plugin.git.htmlLabel.testButtonLabel", locale));
    vmContext.put("saveButtonLabel", CommonUtils.getMessage("plugin.git.htmlLabel.saveButtonLabel", locale));
    vmContext.put("cancelButtonLabel", CommonUtils.getMessage("plugin.git.htmlLabel.cancelButtonLabel", locale));

    vmContext.put("repoSVNName", CommonUtils.getMessage("plugin.git.htmlLabel.repoSelection.svnLabel", locale));
    vmContext.put("privateKeyLabel", CommonUtils.getMessage("plugin.git.htmlLabel.privateKeyLabel", locale));

    vmContext.put("portNumberLabel", CommonUtils.getMessage("plugin.git.htmlLabel.portNumberLabel", locale));

    vmContext.put("loadingText", CommonUtils.getMessage("plugin.git.label.common.pageloading", locale));
    vmContext.put("sshPassphraseLabel", CommonUtils.getMessage("plugin.git.htmlLabel.sshPassphraseLabel", locale));

    vmContext.put("svnUrlDesc", CommonUtils.getMessage("plugin.git.htmlLabel.svnUrlDesc", locale));
    vmContext.put("optionLabel", CommonUtils.getMessage("plugin.git.htmlLabel.optionLabel", locale));
    vmContext.put("showOptionLabel", CommonUtils.getMessage("plugin.git.htmlLabel.showOptionLabel", locale));

    vmContext.put("privateKeyDesc", CommonUtils.getMessage("plugin.git.htmlLabel.privateKeyDesc", locale));
    vmContext.put("sshPassphraseDesc", CommonUtils.getMessage("plugin.git.htmlLabel.sshPassphraseDesc", locale));
    vmContext.put("portNumberDesc", CommonUtils.getMessage("plugin.git.htmlLabel.portNumberDesc", locale));
    vmContext.put("editButtonLabel", CommonUtils.getMessage("plugin.git.htmlLabel.editButtonLabel", locale));
    vmContext.put("closeImgTitle", CommonUtils.getMessage("plugin.git.htmlLabel.CloseEditPrivatekey.title", locale));

    StringWriter writer = new StringWriter();
    template.merge(vmContext, writer);

    return writer.toString();

  }

  /**
   * On save button click this method will be called and creates new setting or
   * updates setting based on the on/off flag
   */
  private String createGitRepoSetting(PluginContext context) throws Exception {
    // Builds a new DTO from the form on each save rather than loading the stored one; user,
    // customer and working directory come from the plugin context, not the request.
    HttpServletRequest req = context.getRequest();
    Locale locale = context.getLocale();
    Integer projectId = Integer.valueOf(req.getParameter("projectId"));
    String projectKey = req.getParameter("projectKey");
    // scmEnable must be numeric or Integer.valueOf throws NumberFormatException before anything is
    // saved.
    Integer gitRepoEnable = Integer.valueOf(req.getParameter("scmEnable"));
    GitRepoSettingDto gitRepoSettingDto = new GitRepoSettingDto();
    gitRepoSettingDto.setSettingEnableFlag(gitRepoEnable);
    gitRepoSettingDto.setProjectId(projectId);
    gitRepoSettingDto.setProjectkey(projectKey);
    gitRepoSettingDto.setUserId(context.getLoginUser().getUserId());
    gitRepoSettingDto.setCustomerId(context.getCustomerDetails().getCustomerId());
    gitRepoSettingDto.setCustomerName(context.getCustomerDetails().getCustomerName());
    gitRepoSettingDto.setPluginWorkingDirectory(context.getPluginWorkingDirectory());
    // With the disable flag only the identity fields above are saved, so repository path,
    // credentials and port stay unset on the DTO.
    if (gitRepoEnable.equals(GitRepositoryPluginConstant.SYNC_FLAG_DISABLE)) {
      gitRepoSettingsService.createGitRepositorySettings(gitRepoSettingDto, locale);
    } else {

      // set repository path
      gitRepoSettingDto.setRepositoryPath(req.getParameter("scmRepoPath"));
      // set username
      gitRepoSettingDto.setRepoUserName(req.getParameter("scmUname"));
      // set password
      gitRepoSettingDto.setRepoPassword(req.getParameter("scmPass"));
      // set private key
      gitRepoSettingDto.setRepoPrivateKeyString(req.getParameter("scmPivateKey"));
      // set SSH passphrase
      gitRepoSettingDto.setRepoPassPhrase(req.getParameter("scmPassPhrase"));
      // set port number
      if (!"".equals(req.getParameter("portNumber"))) {
        gitRepoSettingDto.setPortNumber(Integer.valueOf(req.getParameter("portNumber")));
      } else {
        gitRepoSettingDto.setPortNumber(0);
      }

      gitRepoSettingsService.createGitRepositorySettings(gitRepoSettingDto,
          locale);
    }

    // create the integration when setting is on
    if (gitRepoSettingDto.getSettingEnableFlag().equals(GitRepositoryPluginConstant.SYNC_FLAG_ENABLE)) {
      // The async context is derived from the current request's plugin context before handing the
      // saved DTO to the entry point.
      AsyncContext asyncContext = asyncContextFactory.create(context);
      repoCommitHistoryAsyncEntryPoint.initialIntegration(asyncContext, gitRepoSettingDto, locale);
    }

    // "1" is returned once the save and the integration start call have returned; failures
    // propagate as exceptions from the method.
    return "1";
  }

  /**
   * Checks for the authentication of repository setting Repository setting
   * graft like private key and accurate URL private key will be validated and
   * authenticate
   */
  private String testGitRepoSetting(PluginContext context) throws IOException {
    // Tests the submitted values without saving them; the DTO is assembled only from the form and
    // the plugin context.
    HttpServletRequest req = context.getRequest();
    // Under the servlet API the encoding only affects parameters read after it is set, so it comes
    // before the getParameter calls below.
    req.setCharacterEncoding("UTF-8");
    Locale locale = context.getLocale();
    GitRepoSettingDto gitSettingDto = new GitRepoSettingDto();
    gitSettingDto.setCustomerId(context.getCustomerDetails().getCustomerId());
    gitSettingDto.setCustomerName(context.getCustomerDetails().getCustomerName());
    gitSettingDto.setPluginWorkingDirectory(context.getPluginWorkingDirectory());
    // projectId and svnId must both be numeric or parsing throws NumberFormatException.
    gitSettingDto.setProjectId(Integer.valueOf(req.getParameter("projectId")));
    gitSettingDto.setRepoId(Integer.parseInt(req.getParameter("svnId")));
    // String.valueOf turns a missing scmRepoPath into the four-letter text "null" rather than a
    // null reference.
    gitSettingDto.setRepositoryPath(String.valueOf(req.getParameter("scmRepoPath")));
    // set username and password
    gitSettingDto.setRepoUserName(req.getParameter("scmUname"));
    gitSettingDto.setRepoPassword(req.getParameter("scmPass"));
    // set private key
    gitSettingDto.setRepoPrivateKeyString(req.getParameter("scmPivateKey"));

    // set SSH passphrase
    gitSettingDto.setRepoPassPhrase(req.getParameter("scmPassPhrase"));

    // Test the git repository by the given details
    String errorMsg = gitRepoSettingsService.testGitRepositoryWithErrors(gitSettingDto,
        locale);

    Map<String, String> mapObject = new HashMap<String, String>();

    // An empty error string from the service means success; any other text is appended after the
    // localized failure label and a colon.
    if ("".equals(errorMsg)) {
      // The reply keys are testResponce ("1" or "0") and testMsg, serialized as a JSON object.
      // Example: a failure gives {"testResponce":"0","testMsg":"<label>:<error>"}.
      mapObject.put("testResponce", "1");
      mapObject.put("testMsg",
          CommonUtils.getMessage("plugin.git.testConnectionMessage.sucessMsg", locale));

    } else {
      mapObject.put("testResponce", "0");
      mapObject.put("testMsg",
          CommonUtils.getMessage(
              "plugin.git.testConnectionMessage.testConnectionResultFail.errorLabel", locale)
              + ":" + errorMsg);
    }
    ObjectMapper objectMapper = new ObjectMapper();
    try {
      // errorMsg is reused to hold the JSON; if serialization throws, the raw service error string
      // is returned instead.
      errorMsg = objectMapper.writeValueAsString(mapObject);
    } catch (Exception e1) {

      e1.printStackTrace();
    }

    return errorMsg;
  }

  /**
   * Initial load of git commit history. This action is called every time when
   * we click the BTS custom tab. It renders the init screen, and the '1' flag
   * is passed when the setting is enabled so that the loader is shown.
   */
  private String initGitRepoBtsTab(PluginContext context) {
    // Renders only the tab shell: it reads no history, only whether the setting is on, so the page
    // can then request loadGitTabBody.
    Locale locale = context.getLocale();
    HttpServletRequest request = context.getRequest();
    // Fetch all values from request for making commit history
    Integer projectId = Integer.parseInt(request.getParameter("projectId")); // catProjectID
    Integer bugId = Integer.parseInt(request.getParameter("bugId"));// catBugId

    String filter = request.getParameter("bts_id");
    // Every colon is removed from bts_id and the result trimmed before it becomes the filter.
    // Example: " :42 " becomes "42"; a value without a colon is kept untrimmed.
    if (null != filter && filter.contains(":")) {
      filter = filter.replace(":", "").trim();
    }

    // Division of Base path and get Template
    String basePath = context.getPluginContextPath();

    VelocityContext vmContext = new VelocityContext();

    // set values in VelocityContext for red from script
    vmContext.put("locale", locale);
    vmContext.put("basePath", basePath);
    vmContext.put("pluginContextJson", context.toJson());
    vmContext.put("bugId", bugId);
    vmContext.put("filter", filter);
    vmContext.put("projectId", projectId);

    // get setting info for the project
    GitRepoSettingDto gitRepoSettingDto = gitRepoSettingsService
        .getGitRepositorySetting(projectId);

    // Check the repository setting is enabled
    if (null != gitRepoSettingDto && !gitRepoSettingDto.getSettingEnableFlag().equals(GitRepositoryPluginConstant.SYNC_FLAG_DISABLE)) {

      vmContext.put("loadingRepo", CommonUtils.getMessage("plugin.gitTab.loadingRepo", locale));
      // Flag 1 makes the template show the loading text; flag 0 shows the settings-off message.
      vmContext.put("repositorySettingFlag", 1);
    } else {
      vmContext.put("repositorySettingFlag", 0);
      vmContext.put("repoSettingOffMessage",
          CommonUtils.getMessage("plugin.gitTab.repoSettingsOffLabel", locale));
    }

    StringWriter writer = new StringWriter();
    Template template = velocityEngine.getTemplate("velocity/gitRepoTabInitScreen.vm");
    template.merge(vmContext, writer);

    return writer.toString();

  }

  /**
   * It loads the Repository commit history If repository setting does not
   * occure then an exeption will be created
   */
  private String gitRepoBtsTab(PluginContext context) {
    // Loads the history body: the filter from the request is passed to the commit query as search
    // text and echoed into the template.
    Locale locale = context.getLocale();
    HttpServletRequest request = context.getRequest();
    Integer projectId = Integer.parseInt(request.getParameter("projectId")); // catProjectID
    Integer bugId = Integer.parseInt(request.getParameter("bugId"));// catBugId

    // get the existing filter value if exists
    String searchText = request.getParameter("filter");

    // Division of Base path and get Template
    String basePath = context.getPluginContextPath();

    // The template is fetched before the setting check, so it is loaded even when the method later
    // throws.
    Template template = velocityEngine.getTemplate("velocity/gitRepoBtsTabScreen.vm");

    VelocityContext vmContext = new VelocityContext();

    // set values in VelocityContext for red from script
    vmContext.put("locale", locale);
    vmContext.put("basePath", basePath);
    vmContext.put("pluginContextJson", context.toJson());
    vmContext.put("bugId", bugId);
    vmContext.put("filter", searchText);
    vmContext.put("projectId", projectId);

    // get setting info for the project
    GitRepoSettingDto gitSettingDto = gitRepoSettingsService.getGitRepositorySetting(projectId);

    // Same on-test as initGitRepoBtsTab: a missing setting or the disable flag falls to the
    // IllegalAccessError at the end.
    if (null != gitSettingDto && !gitSettingDto.getSettingEnableFlag().equals(GitRepositoryPluginConstant.SYNC_FLAG_DISABLE)) {
      // Customer details and working directory are not taken from the stored setting; they are set
      // from the request context before the service calls.
      gitSettingDto.setCustomerId(context.getCustomerDetails().getCustomerId());
      gitSettingDto.setCustomerName(context.getCustomerDetails().getCustomerName());
      gitSettingDto.setPluginWorkingDirectory(context.getPluginWorkingDirectory());

      // Empty defaults keep the template keys filled when the calls below throw.
      List<GitRepoCommitHistoryDto> listCommitHistoryDto = new ArrayList<GitRepoCommitHistoryDto>();
      List<GitRepoSyncErrorDto> listGitIntegrationErrorMsg = new ArrayList<GitRepoSyncErrorDto>();

      // This same set instance is passed to getRepositoryCommits and later placed in the template
      // as gitCommitBranchList.
      Set<String> listAllBranches = new HashSet<String>();

      try {
        // Lock failures only set a message or log; the history read below runs whether or not the
        // lock was taken.
        gitRepoSettingsService.lockGitRepository(gitSettingDto.getRepoId());
      } catch (CatPluginException e) {
        // Already a lock acquired, show a message
        if (e.getErrorCode() == 1) {
          // Error code 1 means the lock is already held and shows a localized notice; other plugin
          // error codes are only logged and show nothing.
          vmContext.put("syncError", CommonUtils.getMessage(
              "plugin.git.error.repository.errorLockAcquired", locale));
        } else { // Log exception
          catLogger.getLogger().error(e);
        }
      } catch (Exception e) {
        catLogger.getLogger().error(e);
        // Unexpected errors while locking show the generic system error message.
        vmContext.put("syncError", CommonUtils.getMessage(
            "plugin.git.error.repository.systemError", locale));
      }

      // Both reads share one try: if the commit read throws, the error list is not read and both
      // lists keep their empty defaults; if only the error read throws, the commits already
      // fetched are kept.
      try {
        // Get the commit histories
        listCommitHistoryDto = gitRepoCommitHistoryService.getRepositoryCommits(
            gitSettingDto, listAllBranches, searchText, locale);

        // Fetching all repository errors from database
        listGitIntegrationErrorMsg = gitRepoIntegrationErrorService
            .getGitRepositoryIntegrationErrors(gitSettingDto.getRepoId(), locale);

      } catch (Exception e) {
        catLogger.getLogger().error(e);
      }

      vmContext.put("gitCommitBranchList", listAllBranches);

      vmContext.put("gitErrorMsgList", listGitIntegrationErrorMsg);

      // Reaching this point always renders with flag 1, even when a sync error message was set
      // above.
      vmContext.put("repositorySettingFlag", 1);
      vmContext.put("listBtsSvnDto", listCommitHistoryDto);
      vmContext.put("svnTabNoRecordsString",
          CommonUtils.getMessage("plugin.gitTab.noHistoryRecords", locale));

      vmContext.put("showMoreLabel",
          CommonUtils.getMessage("plugin.gitTab.showMoreLabel", locale));

      vmContext.put("commitTableCommitIdLabel",
          CommonUtils.getMessage("plugin.gitTab.commitTable.commitId", locale));
      vmContext.put("commitTableAuthorLabel",
          CommonUtils.getMessage("plugin.gitTab.commitTable.author", locale));
      vmContext.put("commitTableDateLabel",
          CommonUtils.getMessage("plugin.gitTab.commitTable.date", locale));
      vmContext.put("commitTableCommentLabel",
          CommonUtils.getMessage("plugin.gitTab.commitTable.comment", locale));
      vmContext.put("commitTableChangesLabel",
          CommonUtils.getMessage("plugin.gitTab.commitTable.changes", locale));

      // Details table title label
      vmContext.put("detailTableChangesLabel",
          CommonUtils.getMessage("plugin.gitTab.detailTable.changes", locale));
      vmContext.put("detailTableTtypeLabel",
          CommonUtils.getMessage("plugin.gitTab.detailTable.type", locale));
      vmContext.put("detailTableNameLabel",
          CommonUtils.getMessage("plugin.gitTab.detailTable.name", locale));

      vmContext.put("detailTablePathLabel",
          CommonUtils.getMessage("plugin.gitTab.detailTable.path", locale));

      vmContext.put("fileNewLabel",
          CommonUtils.getMessage("plugin.gitTab.commitTable.fileType.newFile", locale));

      vmContext.put("fileDeleteLabel",
          CommonUtils.getMessage("plugin.gitTab.commitTable.fileType.deleteFile", locale));

      vmContext.put("fileUpdateLabel",
          CommonUtils.getMessage("plugin.gitTab.commitTable.fileType.updateFile", locale));

      vmContext.put("branchCommitIdLabel",
          CommonUtils.getMessage("plugin.gitTab.commitTable.branchCommitIdLabel", locale));
      // All label in branch selection
      vmContext.put("allLabel",
          CommonUtils.getMessage("plugin.gitTab.branchAll", locale));
      StringWriter writer = new StringWriter();

      template.merge(vmContext, writer);

      return writer.toString();
    } else {
      // A disabled or missing setting ends the request with an IllegalAccessError rather than a
      // rendered page.
      throw new IllegalAccessError("Repository setting does not exist.");
    }

  }

  /**
   * Get file detail content.
   */
  private String getFilesForComparison(PluginContext context) {
    // Returns the file details for one commit as JSON, or "0" when the setting is off or missing
    // or serialization fails.
    String jsonString = null;
    // Get values from request
    HttpServletRequest request = context.getRequest();
    Locale locale = context.getLocale();
    Integer projectId = Integer.parseInt(request.getParameter("projectId"));
    // Current revision
    String commitId = request.getParameter("revisionId");
    String filePath = request.getParameter("filePath");
    // fileType, like projectId, must be numeric or the request fails with NumberFormatException
    // before any lookup.
    Integer fileType = Integer.valueOf(request.getParameter("fileType"));
    String requestId = request.getParameter("requestId");
    // Get setting for repository

    GitRepoSettingDto gitRepoSettingDto = gitRepoSettingsService.getGitRepositorySetting(projectId);
    if (null != gitRepoSettingDto && !gitRepoSettingDto.getSettingEnableFlag().equals(GitRepositoryPluginConstant.SYNC_FLAG_DISABLE)) {

      // As in gitRepoBtsTab, runtime customer details and working directory are set on the loaded
      // setting before calling the history service.
      gitRepoSettingDto.setCustomerId(context.getCustomerDetails().getCustomerId());
      gitRepoSettingDto.setCustomerName(context.getCustomerDetails().getCustomerName());
      gitRepoSettingDto.setPluginWorkingDirectory(context.getPluginWorkingDirectory());

      Map<String, GitRepoCommitHistoryFileDto> json = new HashMap<String, GitRepoCommitHistoryFileDto>();

      GitRepoCommitHistoryFileDto gitRepoFileDto = gitRepoCommitHistoryService.getRepositoryCommitFileContents(gitRepoSettingDto
          , commitId, projectId, filePath, fileType, locale);
      // The caller's requestId is copied onto the result so it comes back unchanged in the
      // response.
      gitRepoFileDto.setRequestId(requestId);

      // The reply wraps the details under the single key svnFileDetails.
      json.put("svnFileDetails", gitRepoFileDto);

      try {
        // A fresh ObjectMapper is created per call, as elsewhere in this class.
        jsonString = new ObjectMapper().writeValueAsString(json);
      } catch (Exception e) {
        e.printStackTrace();
        return "0";
      }
    } else {
      return "0";
    }

    return jsonString;
  }

  /**
   * Create an error object with latest changes message
   */
  private GitRepoSyncErrorDto createChangedProjectKeyCaution(Locale locale) {
    // create error object
    GitRepoSyncErrorDto error = new GitRepoSyncErrorDto();
    // Set current time
    DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    error.setFormattedUpadteDate(df.format(new Date()));
    // Set error string
    String msg = CommonUtils.getMessage("plugin.gitTab.caution.projectKeyIsChanged", locale);
    error.setErrorMsg(msg);
    return error;
  }

  @Override
  public ProjectSettingMenu getMenu(Locale locale) {
    // The project setting menu entry carries only a localized title and description.
    ProjectSettingMenu projectSettingMenu = new ProjectSettingMenu();
    projectSettingMenu.setDescription(CommonUtils.getMessage("plugin.git.htmlLabel.projectSettingMenuList.description", locale));
    projectSettingMenu.setTitle(CommonUtils.getMessage("plugin.git.htmlLabel.projectSettingMenuList.title", locale));
    return projectSettingMenu;
  }

  @Override
  public boolean needMigration(PluginContext context, String previousVersion) {
    SemanticVersion curVersion = new SemanticVersion(context.getPluginVersion());
    SemanticVersion prevVersion = new SemanticVersion(previousVersion);

    boolean need = false;
    // Moving from 0.1 to 1.0 is exempt. Otherwise a larger current major or minor returns true.
    // Example: 1.0 to 1.1 gives true, 1.0.0 to 1.0.1 gives false, and 2.0 to 1.3 gives true
    // because minor 3 is greater than 0.
    if (prevVersion.getMajor() == 0 && prevVersion.getMinor() == 1 && curVersion.getMajor() == 1 && curVersion.getMinor() == 0) {
      need = false; // no migration between (1.0) <- (0.1)
    } else if (curVersion.getMajor() > prevVersion.getMajor() || curVersion.getMinor() > prevVersion.getMinor()) {
      need = true;
    }
    // The decision is logged together with both versions whichever way it goes.
    catLogger.getLogger().info("needMigration " + need + " (" + curVersion + ") <- (" + prevVersion + "). ");
    return need;
  }

  @Override
  public void doMigration(PluginContext context, String previousVersion) {
    SemanticVersion curVersion = new SemanticVersion(context.getPluginVersion());
    SemanticVersion prevVersion = new SemanticVersion(previousVersion);
    catLogger.getLogger().info("doMigration (" + curVersion + ") <- (" + prevVersion + "). ");

    // migration tasks here
    createInitialTablesService.createInitTables();
  }
}
