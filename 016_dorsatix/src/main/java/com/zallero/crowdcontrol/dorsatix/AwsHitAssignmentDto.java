package com.zallero.crowdcontrol.dorsatix;

/**
 * The assignment of a task item to a worker, handed to the scripts as it is.
 */
public class AwsHitAssignmentDto {
}
