/*
 * Defines the string keys for variables and settings used across the program, plus a check of
 * whether a given name equals any of these values. The check uses a set built by reflection over
 * this class's own String fields on the first call to matchConstant and reused after that. Any new
 * String constant added here becomes matchable with no other change.
 */
package com.zallero.crowdcontrol.dorsatix;

import com.google.common.base.Suppliers;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DorsaTixConstants
{
	public static final String WEB_HARVEST_TASK_ITEM = "item";

	public static final String HIT_SUBMISSION_DATA_ITEM = "hit_submission_data_item";

	public static final String PREVIOUS_DATA = "prevData";

	public static final String ASSIGNMENT = "assignment";

	public static final String SOURCE = "source";

	public static final String WORKER_PREFIX_VARIABLE = "machineWorkerPrefix";

	public static final String EXPORT_RESULT = "exportResult";

	public static final String RELEASE_DATE = "releaseDate";

	public static final String INCLUDED_CONFIGS = "includedConfigs";

	public static final String DATASTORE_PROPERTIES = "dataStoreProperties";

	public static final String USER_INTERNAL_CREDENTIALS = "userInternalCredentials";

	public static final String APPLICATION_HOST = "applicationHost";

	public static final String APPLICATION_CONTEXT_PATH = "applicationContextPath";

	public static final String INTERNAL_APPLICATION_HOST = "internalApplicationHost";

	public static final String INTERNAL_APPLICATION_CONTEXT_PATH = "internalApplicationContextPath";

	public static final String DORSADEX_ACCESS_KEY = "dorsadexAccessKey";

	public static final String DORSADEX_SECRET_KEY = "dorsadexSecretKey";

	public static final String DEFAULT_BOT_PREFIX = "TOWER_BOT_";

	public static final String S3_ENDPOINT_URL = "s3EndpointUrl";

	public static final String S3_ACCESS_KEY = "s3AccessKey";

	public static final String S3_SECRET_KEY = "s3SecretKey";

	public static final String S3_KEY_MAP = "s3KeyMap";
	
	public static final String S3_SIGNER_TYPE = "s3SignerType";

	public static final String RECORDER_IMAGES_BUCKET = "recorderImagesBucket";

	public static final String AUTOMATION_URL = "automationAppUrl";
	
	public static final String AUTOMATION_USER = "automationUser";
	
	public static final String AUTOMATION_PASSWORD = "automationPassword";	

	public static final String AUTOML_SERVICES_ENDPOINT = "automlServicesEndpoint";
	
	public static final String AUTOML_SERVICES_USERNAME = "automlServicesUsername";
		
	public static final String AUTOML_SERVICES_PASSWORD = "automlServicesPassword";

	public static final String APPLICATION_RESOURCE_URL = "applicationResourceUrl";
	public static final String RPA_BOT_RELAY_PORT = "rpaBotRelayPort";
	public static final String RPA_BOT_AGENT_PORT = "rpaBotAgentPort";

	public static final String WORKSPACE_INTERNAL_HOST = "workspaceApiInternalHost";
	
	public static final String SECURITY_PROVIDER_MAP = "securityProviderMap";

	public static final String POOLABLE_OBJECT = "poolableObject";


	public static final String MACHINE_CONFIG_TEXT = "machineConfigText";


	public static final String VARIABLE_SYSTEM_OCR_API_URL = "sysOcrApiUrl";
	
	public static final String JWT_SERVICE = "jwtService";

	public static final String OCR_API_URL = "ocrApiUrl";

	public static final String OCR_POOLING_INTERVAL = "ocrPoolingInterval";

	public static final String OCR_TIMEOUT_INTERVAL = "ocrTimeoutInterval";

	public static final String JWT_TOKEN_REUSE_PERIOD = "jwtTokenReusePeriod";

	public static final String VAR_EXECUTION_FINISH_LISTENERS = "__sys_execution_finish_listeners__";

	/**
	 * Being an int, this is left out of the set built by getAllConstants, so matchConstant can
	 * never match it.
	 */
	public static final int STUB_MACHINE_CONFIDENCE = -1;

	public static final String VAR_FORM_BASED_SESSION_TTL_MINS = "formBasedAuthSessionTtl";
	
	public static final String VAR_BOT_EXECUTION_CONFIG = "__botExecutionConfig__";

	public static final String VAR_PLUGINS_EXECUTIONS_RECORDS = "pluginsExecutionRecords";

	public static final String LOG = "log";

	public static final String HTTP = "http";

	public static final String SYS = "sys";

	private static final Logger logger = LoggerFactory.getLogger(DorsaTixConstants.class);

	/**
	 * Guava's memoize runs getAllConstants once, on the first get, and caches the set; the method
	 * reference adapts it to java.util.function.Supplier.
	 */
	private static Supplier<Set<String>> constantsSupplier = Suppliers.memoize(DorsaTixConstants::getAllConstants)::get;

	/**
	 * Private so the class serves only as a holder of static members.
	 */
	private DorsaTixConstants()
	{
	}

	/**
	 * Compares against constant values, not field names: matchConstant("log") is true because LOG
	 * holds "log", while matchConstant("LOG") is false unless some field holds that exact text.
	 */
	public static boolean matchConstant(String variableName)
	{
		return constantsSupplier.get().contains(variableName);
	}

	/**
	 * Collects the value of each String-typed field declared on this class, private ones included;
	 * the Logger, the supplier and the int constant fail the type check and are skipped.
	 */
	private static Set<String> getAllConstants()
	{
		Set<String> allConstants = new HashSet<>();
		try
		{
			for (Field field : DorsaTixConstants.class.getDeclaredFields())
			{
				if (field.getType().equals(String.class))
				{
					// Passing null to get works because each String field here is static, so no
					// instance is needed.
					allConstants.add((String) field.get(null));
				}
			}
		}
		catch (IllegalAccessException e)
		{
			// The error is logged and whatever was collected so far is returned; because the
			// result is memoized, that partial set stays for the life of the class.
			logger.error("Exceptions during constants initialization: ", e);
		}
		return allConstants;
	}
}
