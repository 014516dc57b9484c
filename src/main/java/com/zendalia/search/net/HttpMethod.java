package com.zendalia.search.net;

public enum HttpMethod {
	Get, Post
}
