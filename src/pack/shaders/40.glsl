//ring
precision mediump float;
uniform sampler2D u_texture0;
uniform float u_time;
uniform vec3 colMul;
varying vec2 v_uv;
varying float v_light;
void main(){gl_FragColor=texture2D(u_texture0,v_uv+vec2(u_time,0.0))*vec4(colMul*v_light,1.0);}
