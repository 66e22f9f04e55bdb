/*
 * Checks that the cache service stores a supplier's value on the first lookup and serves it on the
 * second. The key and a comma-separated list come from required variables read through the binding
 * reader. The first get caches the list. The second get uses a supplier that throws, so any cache
 * miss on it fails the task.
 */
package com.dorsadex.odf2.client.task.cache;

import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.generic.GenericTask;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.odf2.core.dorsatix.BindingReader;
import com.dorsadex.odf2.service.CacheService;
import com.dorsadex.odf2.service.ControlTowerServicesModule;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

@Requires(ControlTowerServicesModule.class)
@BotTask
public class CachePluginTask implements GenericTask {
  private final CacheService cacheService;
  private final BindingReader bindingReader;
  private final TaskInput taskInput;

  @Inject
  public CachePluginTask(CacheService cacheService, BindingReader bindingReader, TaskInput taskInput) {
    this.cacheService = cacheService;
    this.bindingReader = bindingReader;
    this.taskInput = taskInput;
  }

  @Override
  public TaskRunnerOutput run() {
    String cacheKey = getVariable("cache-key");
    // A value such as "a,b,c" becomes [a, b, c]. Arrays.asList gives a fixed-size list, and split
    // drops trailing empty strings, so "a,b," yields [a, b].
    List<String> supplierResult = getVariableAsList("supplier-result");
    //call get for the first time to put value to the cache
    List<String> cachePluginResult = cacheService.get(cacheKey, () -> supplierResult);
    //call get for the second time to get value from the cache
    cacheService.get(cacheKey, () -> {
      throw new IllegalStateException("This exception must never be thrown");
    });
    // The column holds List.toString of the first lookup's result, for example "[a, b, c]".
    return taskInput.asResult().withColumn("cache-plugin-result", cachePluginResult.toString());
  }

  private String getVariable(String name) {
    return bindingReader.getRequiredVariable(name, String.class);
  }

  private List<String> getVariableAsList(String name) {
    return Arrays.asList(getVariable(name).split(","));
  }
}
