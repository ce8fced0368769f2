/*
 * Stand-in for the VK Android SDK's VKError: a request that failed, or that the API answered
 * with an error object.
 */
package com.vk.sdk.api;

/**
 * Unlike the SDK's VKError, it carries no error code or message.
 */
public class VKError {
}
