package com.talbeno.cat.DovilaConfig;

/**
 * Stand-in for one phone model's reader tuning from the maker's store (outside code); no stored
 * tuning exists here, so nothing is made of it.
 */
public class ModelConfig {
}
