package cn.ralvidor.ejoya.shield.biz;

import java.util.ArrayList;
import java.util.List;

/**
 * Which platform's calls a filter stands for: matched by the prefixes of their stack frames.
 */
public class InterceptConfig {
    public int platformId;
    public int priority;
    public List<String> invokeStackPrefix = new ArrayList<>();
}
