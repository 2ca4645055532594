package com.fenterio.terminal.ingenico.dto;

public abstract class IngenicoCardReadResponse {

}
