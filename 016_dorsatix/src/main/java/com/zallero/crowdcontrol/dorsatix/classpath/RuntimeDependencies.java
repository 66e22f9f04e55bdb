/*
 * Carries the dependencies a run needs in one of two forms, external or project, and answers which
 * classpath entries to use. The public constructors set one form and empty() sets neither; the
 * classpath for project dependencies is stored later through the setter.
 */
package com.zallero.crowdcontrol.dorsatix.classpath;

import java.io.Serializable;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;

public class RuntimeDependencies implements Serializable
{

	private static final long serialVersionUID = 6921095240802469380L;

	private final ExternalDependencies externalDependencies;

	private final ProjectDependencies projectDependencies;

	/**
	 * Read only when project dependencies are present; it stays empty until setResolvedClasspath
	 * is called.
	 */
	private Set<String> resolvedClasspath = Collections.emptySet();

	public RuntimeDependencies(ExternalDependencies externalDependencies)
	{
		this(externalDependencies, null);
	}

	public RuntimeDependencies(ProjectDependencies projectDependencies)
	{
		this(null, projectDependencies);
	}

	private RuntimeDependencies(ExternalDependencies externalDependencies, ProjectDependencies projectDependencies)
	{
		this.externalDependencies = externalDependencies;

		this.projectDependencies = projectDependencies;
	}

	public static RuntimeDependencies empty()
	{
		return new RuntimeDependencies(null, null);
	}

	public ExternalDependencies getExternalDependencies()
	{
		return externalDependencies;
	}

	public ProjectDependencies getProjectDependencies()
	{
		return projectDependencies;
	}

	public boolean hasProjectDependencies()
	{
		return projectDependencies != null;
	}

	/**
	 * With project dependencies the stored set is returned, otherwise the external additional
	 * classpath, or an empty set when neither form exists, as after empty().
	 */
	public Set<String> getResolvedClasspath()
	{
		if (hasProjectDependencies())
		{
			return resolvedClasspath;
		}
		else
		{
			return externalDependencies != null
					? externalDependencies.getAdditionalClasspath()
					: Collections.emptySet();
		}
	}

	public void setResolvedClasspath(Set<String> resolvedClasspath)
	{
		this.resolvedClasspath = Objects.requireNonNull(resolvedClasspath);
	}
}
